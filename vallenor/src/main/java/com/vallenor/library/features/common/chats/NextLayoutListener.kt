package com.vallenor.library.features.common.chats

import android.view.View

/**
 * Waits for the next layout of the messages list (after a draft was shown), then scrolls to the
 * newest message and removes itself.
 */
class NextLayoutListener(
    private val fragment: AbstractChatMessageListFragment<*, *>
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // Removed before scrolling, so only this one layout scrolls to the newest message and
        // later layouts leave the list where the user put it.
        v.removeOnLayoutChangeListener(this)
        // Skipped once the fragment's view is gone, so recyclerView is never touched after it.
        if (fragment.view != null) {
            fragment.recyclerView.scrollToPosition(0)
        }
    }
}
