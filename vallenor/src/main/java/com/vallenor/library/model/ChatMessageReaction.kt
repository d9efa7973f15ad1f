package com.vallenor.library.model

/**
 * One emoji under a message: how many people reacted with it and whether the current user did.
 */
data class ChatMessageReaction(
    val emoji: String,
    val reactions: Int,
    val userReacted: Boolean
) {
    /**
     * Another name for reactions, with no state of its own.
     */
    val reactionsCount: Int
        get() = reactions

    /**
     * Same as userReacted.
     */
    val meReacted: Boolean
        get() = userReacted
}
