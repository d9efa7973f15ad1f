/*
 * Shows a chat message's video full screen by hosting a ChatExoPlayerFragment in a plain frame,
 * and carries the message's reactions through intent extras. showVideo builds the intent with the
 * video URL, a non-preview flag and the extras that putMessageExtra writes. onCreate passes all of
 * those extras on as the fragment's arguments. showMessageEmojis reads the same keys back from a
 * Bundle and builds one chip per reaction. The emoji and count arrays are parallel and are matched
 * by index.
 */
package com.vallenor.library.features.common.chats.media

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.emoji2.widget.EmojiTextView
import androidx.media3.common.util.UnstableApi
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.media.ExoPlayerFragment
import com.vallenor.library.model.ChatMessage
import com.vallenor.library.util.ThemeHelper

/**
 * Plays the video of a chat message full screen ([ChatExoPlayerFragment]) with the message's
 * reactions under it.
 */
@UnstableApi
class ChatVideoPlayerActivity : LibAbstractActivity<LibApplication>() {

    /**
     * A fixed resource id lets the fragment manager find the player fragment in this frame again
     * after the activity is recreated.
     */
    private val contentId = R.id.chat_video_content

    override fun onCreate(savedInstanceState: Bundle?) {
        initActivity(savedInstanceState, false)
        val content = FrameLayout(this)
        content.id = contentId
        setContentView(content)
        // Only on first creation: after recreation the fragment manager restores the fragment into
        // the frame itself, so replacing it again would start a second player.
        if (savedInstanceState == null) {
            // The fragment gets a new Bundle with the intent's extras, or an empty one when the
            // activity was started without extras.
            val args = Bundle(intent.extras ?: Bundle())
            supportFragmentManager.beginTransaction()
                .replace(contentId, ChatExoPlayerFragment.newInstance(args))
                .commit()
        }
    }

    companion object {
        private const val XTRA_MESSAGE_ID = "ChatVideoPlayerActivity.XTRA_MESSAGE_ID"
        private const val XTRA_MESSAGE_TEXT = "ChatVideoPlayerActivity.XTRA_MESSAGE_TEXT"
        private const val XTRA_REACTION_EMOJIS = "ChatVideoPlayerActivity.XTRA_REACTION_EMOJIS"
        private const val XTRA_REACTION_COUNTS = "ChatVideoPlayerActivity.XTRA_REACTION_COUNTS"

        fun showVideo(activity: Activity, url: String, message: ChatMessage) {
            val intent = Intent(activity, ChatVideoPlayerActivity::class.java)
            intent.putExtra(ExoPlayerFragment.VIDEO_URL, url)
            intent.putExtra(ExoPlayerFragment.IS_PREVIEW, false)
            putMessageExtra(intent, message)
            activity.startActivity(intent)
        }

        /**
         * Puts the message id, its text and its reactions (emojis and counts) into [intent].
         */
        fun putMessageExtra(intent: Intent, message: ChatMessage) {
            intent.putExtra(XTRA_MESSAGE_ID, message.id)
            intent.putExtra(XTRA_MESSAGE_TEXT, message.text)
            // This array and the counts below are built from message.reactions in the same order,
            // so index i of both describes one reaction.
            intent.putExtra(XTRA_REACTION_EMOJIS, message.reactions.map { it.emoji }.toTypedArray())
            intent.putExtra(XTRA_REACTION_COUNTS, message.reactions.map { it.reactionsCount }.toIntArray())
        }

        /**
         * Shows the reactions stored by [putMessageExtra] in [container], one "emoji count" chip each.
         */
        fun showMessageEmojis(activity: Activity, container: LinearLayout?, extras: Bundle) {
            // A layout without a reactions container gets nothing.
            if (container == null) return
            // Old chips are cleared first, so repeated calls never stack duplicates.
            container.removeAllViews()
            // Missing arrays count as empty; no emojis hides the whole container.
            val emojis = extras.getStringArray(XTRA_REACTION_EMOJIS) ?: arrayOf()
            val counts = extras.getIntArray(XTRA_REACTION_COUNTS) ?: intArrayOf()
            container.visibility = if (emojis.isEmpty()) View.GONE else View.VISIBLE
            emojis.forEachIndexed { index, emoji ->
                val text = EmojiTextView(activity)
                // 4dp vertical padding, doubled to 8dp on the left and right.
                val padding = ThemeHelper.dipToPixels(4f).toInt()
                text.setPadding(padding * 2, padding, padding * 2, padding)
                text.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                // A shorter counts array falls back to 0; with three emojis and two counts, the
                // third chip reads "emoji 0".
                text.text = "$emoji ${counts.getOrElse(index) { 0 }}"
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Each chip, the last included, keeps a 12dp gap on its right.
                params.rightMargin = ThemeHelper.dipToPixels(12f).toInt()
                container.addView(text, params)
            }
        }
    }
}
