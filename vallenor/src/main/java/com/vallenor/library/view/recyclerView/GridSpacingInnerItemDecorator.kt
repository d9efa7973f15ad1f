package com.vallenor.library.view.recyclerView

/** Gaps of [spacingPx] only between the cells of a grid of [spanCount] columns, not on its edges. */
class GridSpacingInnerItemDecorator(spanCount: Int, spacingPx: Int) :
    androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
    /**
     * Delegates with includeEdge false: gaps only between cells, no top gap on the first row, no
     * side gap on the outer columns.
     */
    private val grid = GridSpacingItemDecorator(spanCount, spacingPx, false)

    override fun getItemOffsets(
        outRect: android.graphics.Rect,
        view: android.view.View,
        parent: androidx.recyclerview.widget.RecyclerView,
        state: androidx.recyclerview.widget.RecyclerView.State
    ) = grid.getItemOffsets(outRect, view, parent, state)
}
