package com.vallenor.library.features.common.chats

import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.model.ChatMessage
import com.vallenor.library.model.ChatMessageMedia

/**
 * Receives the result of a media upload for the draft [source]: the uploaded media is sent with the
 * draft's text; a failed upload puts the draft back into the input.
 */
class UploadCallback<A, AC>(
    private val fragment: AbstractChatMessageListFragment<A, AC>,
    private val source: ChatMessage
) : (ChatMessageMedia?) -> Unit where A : AbstractArea, A : ChatAwareArea, AC : LibAbstractActivity<LibApplication> {

    /**
     * Null media stands for a failed upload.
     */
    override fun invoke(media: ChatMessageMedia?) {
        if (media != null) {
            // The media goes out together with the draft's text as one message.
            DraftedMessageObserver.sendMediaMessage(fragment, source, media)
        } else {
            // Nothing is sent here, so a message never goes out without the media it was drafted
            // with.
            DraftedMessageObserver.rebuildDraft(fragment, source)
        }
    }
}
