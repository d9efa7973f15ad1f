package com.vallenor.library.model

/**
 * The preview image of a chat media item.
 */
data class ChatMessageMediaThumbnail(
    val url: String?,
    val type: String?,
    val meta: ChatMediaMeta?
)
