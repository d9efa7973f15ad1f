package com.vallenor.library.view.recyclerView

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** [spacePx] on the left and right of every item of a horizontal list. */
class HorizontalSpacingtemDecorator(private val spacePx: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Both sides, so neighbouring items sit 2 × spacePx apart and the ends get spacePx.
        outRect.left = spacePx
        outRect.right = spacePx
    }
}
