/*
 * Answer to a message post or a reaction post.
 */
package com.vallenor.library.features.common.chats

data class AppsChatsSingleMessageResponseDTO(
    val data: AppsChatsMessageDTO?,
    val error: String?,
    val message: String?
)
