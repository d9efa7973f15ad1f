/*
 * Answer carrying messages, for both chat history and message search.
 */
package com.vallenor.library.features.common.chats

data class AppsChatsMessagesListResponseDTO(
    val data: List<AppsChatsMessageDTO>?,
    val error: String?,
    val message: String?
)
