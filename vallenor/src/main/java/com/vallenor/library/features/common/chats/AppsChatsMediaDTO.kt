package com.vallenor.library.features.common.chats

/**
 * A media item of a chat message (also the `data` of a media upload's answer).
 */
data class AppsChatsMediaDTO(
    val source: String?,
    val url: String?,
    val type: String?,
    val thumbnail: AppsChatsMediaThumbnailDTO?,
    val meta: AppsChatsMediaMetaDTO?
)
