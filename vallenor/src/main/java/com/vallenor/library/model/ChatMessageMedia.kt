package com.vallenor.library.model

/**
 * A picture, gif or video of a chat message. [source] is "giphy" or "uploaded"; [type] the MIME type.
 */
data class ChatMessageMedia(
    val source: String,
    val url: String,
    val type: String,
    val thumbnail: ChatMessageMediaThumbnail?,
    val meta: ChatMediaMeta?
)
