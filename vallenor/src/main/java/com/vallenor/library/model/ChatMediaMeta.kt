package com.vallenor.library.model

/**
 * The pixel size of a chat media item or thumbnail, when known.
 */
data class ChatMediaMeta(
    val width: Int?,
    val height: Int?
)
