/*
 * Handles a non-null drafted chat message by clearing the input, refreshing the message list and
 * sending the draft according to the fragment's picked media. A Giphy item is sent as a media
 * message, a picked image is uploaded first, and plain text is sent when nothing is picked. The
 * send helpers finish the draft on success and rebuild it on failure. UI changes go through
 * MainScope, so they run on the main thread even when started from a send callback.
 */
package com.vallenor.library.features.common.chats

import android.view.View
import androidx.lifecycle.Observer
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.features.common.mediapicker.MediaItem
import com.vallenor.library.model.ChatMediaMeta
import com.vallenor.library.model.ChatMessage
import com.vallenor.library.model.ChatMessageMedia
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class DraftedMessageObserver<A, AC>(
    private val fragment: AbstractChatMessageListFragment<A, AC>,
)  : Observer<ChatMessage?> where A : AbstractArea, A: ChatAwareArea, AC: LibAbstractActivity<LibApplication> {
    override fun onChanged(source: ChatMessage?) {
        if (source != null) {
            showDraftOnMessageList(fragment)
            fragment.recyclerView.addOnLayoutChangeListener(NextLayoutListener(fragment))
            val mediaItem = fragment.mediaPicked.value
            // Branch order matters: a Giphy item is matched before the image check, and a picked
            // item that is neither Giphy nor has an imageUri falls to the else branch, which only
            // restores the draft and sends nothing.
            when {
                // The media is built from the Giphy item's URL and size; giphyUrl is asserted
                // non-null, so a Giphy item without one throws before anything is sent.
                mediaItem?.mediaType == MediaItem.MediaType.GIPHY -> sendMediaMessage(
                    fragment,
                    source,
                    ChatMessageMedia(
                        "giphy",
                        mediaItem.giphyUrl!!,
                        "image/gif",
                        null,
                        ChatMediaMeta(width = mediaItem.giphyWidth, height = mediaItem.giphyHeight)
                    )
                )
                mediaItem?.imageUri != null -> {
                    fragment.chatViewModel.uploadMedia(mediaItem.imageUri!!, UploadCallback(fragment, source))
                }
                mediaItem == null -> sendTextMessage(fragment, source)
                else -> rebuildDraft(fragment, source)
            }
        }
    }

    companion object {
        internal fun <A, AC> rebuildDraft(
            fragment: AbstractChatMessageListFragment<A, AC>,
            source: ChatMessage,
            showMediaList: Boolean = true
        ) where A : AbstractArea, A : ChatAwareArea, AC : LibAbstractActivity<LibApplication> {

            // Resubmits the current messages, then on the main thread refills the input with the
            // draft text. showMediaList is false for text-only drafts, so the media list stays
            // hidden.
            fragment.adapter.submitList(fragment.chatViewModel.messages.value)
            MainScope().launch {
                if (showMediaList)
                    fragment.binding.mediaList.visibility = View.VISIBLE
                fragment.binding.textInput.setText(source.text)
                fragment.binding.sendButton.isEnabled = true
            }
        }

        private fun <A, AC> sendTextMessage(
            fragment: AbstractChatMessageListFragment<A, AC>,
            source: ChatMessage
        ) where A : AbstractArea, A : ChatAwareArea, AC : LibAbstractActivity<LibApplication> {
            // A null draft text is sent as an empty string. On success, finishDraft is called with
            // isMedia false, so the picked media is left untouched; on failure, the draft is
            // rebuilt without showing the media list.
            fragment.chatViewModel.sendMessage(
                source.text ?: "",
                null,
                source.mentions
            ) { successfulySent: Boolean ->
                when (successfulySent) {
                    true -> finishDraft(fragment, false)
                    false -> rebuildDraft(fragment, source, false)
                }
            }
        }

        private fun <A, AC> showDraftOnMessageList(fragment: AbstractChatMessageListFragment<A, AC>) where A : AbstractArea, A : ChatAwareArea, AC : LibAbstractActivity<LibApplication> {
            // Copies the messages into a new list, or an empty one when the LiveData holds null,
            // so the adapter receives a fresh list object rather than the view model's instance.
            val intermediate = ArrayList(fragment.chatViewModel.messages.value ?: listOf())
            fragment.adapter.submitList(intermediate.toList())
            MainScope().launch {
                fragment.binding.mediaList.visibility = View.GONE
                fragment.binding.textInput.setText("")
                fragment.binding.textInput.isFocusableInTouchMode = true
                fragment.binding.textInput.isFocusable = true
                fragment.binding.sendButton.isEnabled = false
            }
        }

        internal fun <A, AC> finishDraft(
            fragment: AbstractChatMessageListFragment<A, AC>,
            isMedia: Boolean = true
        ) where A : AbstractArea, A : ChatAwareArea, AC : LibAbstractActivity<LibApplication> {
            fragment.autoScrollMode = AbstractChatMessageListFragment.AUTOSCROLL_MODE.TO_MY_SENT_MESSAGE
            fragment.chatViewModel.clearDraftedMessage()
            if (isMedia == true) {
                // postValue hands the null to the main thread asynchronously, so this can be
                // called from a background send callback.
                fragment.mediaPicked.postValue(null)
            }
        }

        internal fun <A, AC> sendMediaMessage(
            fragment: AbstractChatMessageListFragment<A, AC>,
            source: ChatMessage,
            byCastFromGiphyListItem: ChatMessageMedia
        ) where A : AbstractArea, A : ChatAwareArea, AC : LibAbstractActivity<LibApplication> {
            // On success, both the draft and the picked media are cleared; on failure, the draft
            // is restored with the media list visible so the user can retry.
            fragment.chatViewModel.sendMessage(
                source.text ?: "",
                byCastFromGiphyListItem,
                source.mentions
            ) { successfulySent: Boolean ->
                when (successfulySent) {
                    true -> finishDraft(fragment)
                    false -> rebuildDraft(fragment, source)
                }
            }
        }
    }
}
