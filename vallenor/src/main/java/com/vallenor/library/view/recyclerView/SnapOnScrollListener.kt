/*
 * Reports when a SnapHelper's target position changes. Either every scroll step or only reaching
 * the idle state triggers notifyIfChanged. That method asks the helper for the view it would snap
 * to, reads the view's adapter position, and calls the listener only when the position differs
 * from the last one reported.
 */
package com.vallenor.library.view.recyclerView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/** Tells [listener] the position [snapHelper] snaps to whenever it changes. */
class SnapOnScrollListener(
    private val snapHelper: SnapHelper,
    private val behavior: Behavior,
    private val listener: OnSnapPositionChangeListener
) : RecyclerView.OnScrollListener() {

    enum class Behavior {
        /** Reports as soon as the snap position changes while scrolling. */
        NOTIFY_ON_SCROLL,
        /** Reports only once the scroll has come to rest. */
        NOTIFY_ON_SCROLL_STATE_IDLE
    }

    interface OnSnapPositionChangeListener {
        fun onSnapPositionChange(position: Int)
    }

    /**
     * Last position reported. It starts as NO_POSITION, so the first snap view that is found is
     * always reported.
     */
    private var snapPosition = RecyclerView.NO_POSITION

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (behavior == Behavior.NOTIFY_ON_SCROLL) notifyIfChanged(recyclerView)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (behavior == Behavior.NOTIFY_ON_SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_IDLE) {
            notifyIfChanged(recyclerView)
        }
    }

    private fun notifyIfChanged(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager ?: return
        // With no layout manager or nothing to snap to, nothing is reported and the stored
        // position is kept.
        val snapView = snapHelper.findSnapView(layoutManager) ?: return
        val position = layoutManager.getPosition(snapView)
        if (position != snapPosition) {
            snapPosition = position
            listener.onSnapPositionChange(position)
        }
    }
}
