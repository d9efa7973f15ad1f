package com.vallenor.library.features.common.chats

/**
 * The body of a message post.
 */
data class AppsChatsMessageBodyDTO(
    val message: AppsChatsMessageContentDTO
)
