package com.vallenor.library.view.recyclerView

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** [spacePx] between the items of a vertical list (none above the first). */
class VerticalSpacingtemDecorator(private val spacePx: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only adapter position 0 gets no gap; an item being removed (NO_POSITION) still gets
        // spacePx.
        outRect.top = if (parent.getChildAdapterPosition(view) == 0) 0 else spacePx
    }
}
