package com.vallenor.library.features.common.chats

/**
 * The pixel size of a chat image or video.
 */
data class AppsChatsMediaMetaDTO(
    val width: Int?,
    val height: Int?
)
