package com.vallenor.library.features.common.chats

/**
 * The answer to a media upload: the stored media (its url, type, thumbnail and size).
 */
data class AppsChatsMediaUploadResponseDTO(
    val data: AppsChatsMediaDTO?,
    val error: String?,
    val message: String?
)
