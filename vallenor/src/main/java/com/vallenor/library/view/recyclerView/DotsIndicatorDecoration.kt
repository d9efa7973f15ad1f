/*
 * Draws page dots over the list after its items. onDrawOver lays one circle per adapter item in a
 * centred row, and getItemOffsets reserves a band under every item so the dots sit below the
 * content.
 */
package com.vallenor.library.view.recyclerView

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Page dots under a horizontal list: one dot of [radius] per item, [padding] apart, centred in a
 * band of [indicatorHeight] at the bottom; the first fully visible item's dot in [colorActive].
 */
class DotsIndicatorDecoration(
    private val radius: Int,
    private val padding: Int,
    private val indicatorHeight: Int,
    colorInactive: Int,
    colorActive: Int
) : RecyclerView.ItemDecoration() {

    private val inactivePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = colorInactive }
    private val activePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = colorActive }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: 0
        if (count == 0) return
        val diameter = radius * 2
        // Width of the row. For example, 5 items of radius 4 with padding 6 give 5*8 + 4*6 = 64
        // px.
        val total = count * diameter + (count - 1) * padding
        // Centre of the first dot is half the spare width plus one radius. In a 400 px list with
        // that row, it is (400-64)/2 + 4 = 172.
        var x = (parent.width - total) / 2f + radius
        val y = parent.height - indicatorHeight / 2f
        // Uses the first partly visible item while no item is fully visible. With a layout manager
        // that is not a LinearLayoutManager, no dot is active.
        val active = (parent.layoutManager as? LinearLayoutManager)?.let {
            it.findFirstCompletelyVisibleItemPosition().takeIf { p -> p != RecyclerView.NO_POSITION }
                ?: it.findFirstVisibleItemPosition()
        } ?: RecyclerView.NO_POSITION
        for (i in 0 until count) {
            c.drawCircle(x, y, radius.toFloat(), if (i == active) activePaint else inactivePaint)
            x += diameter + padding
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every item gets this bottom inset, so in a horizontal list the dots fall in the band
        // below the row.
        outRect.bottom = indicatorHeight
    }
}
