/*
 * A media item's preview: its url, type and pixel size.
 */
package com.vallenor.library.features.common.chats

data class AppsChatsMediaThumbnailDTO(
    val url: String?,
    val type: String?,
    val meta: AppsChatsMediaMetaDTO?
)
