package com.vallenor.library.model

import android.graphics.Color
import com.vallenor.library.features.peoplegroups.GroupEventDetailsDTO
import com.vallenor.library.features.thub.AppsUsersRepository
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * One row of a chat: a text message of a member, a group event (join, leave...) or a day
 * separator. A message being sent has an empty id until the server answers.
 */
data class ChatMessage(
    val id: String,
    val chat: Chat,
    val type: CHATMESSAGE_TYPE,
    val creatorId: String?,
    val replyTo: ChatMessage?,
    val replyToId: String?,
    val createdAt: ZonedDateTime,
    val updatedAt: ZonedDateTime? = null,
    val text: String? = null,
    val event: GroupEventDetailsDTO? = null,
    val reactions: List<ChatMessageReaction> = emptyList(),
    val media: List<ChatMessageMedia>? = null,
    val mentions: List<String>? = null
) {

    /**
     * Same value as type. It adds no state.
     */
    val msgType: CHATMESSAGE_TYPE
        get() = type

    val authorId: String?
        get() = creatorId

    /**
     * The local calendar day the message was written on.
     */
    val createdAtDate: LocalDate
        get() = createdAt.withZoneSameInstant(ZoneId.systemDefault()).toLocalDate()

    /**
     * The member who wrote the message; an author no cache knows is shown as "Unknown". Events and
     * day rows have no author.
     */
    val authorOrUnknown: PeopleGroupMember?
        get() {
            // The chat's own members are looked up first, then the repository. A message with a
            // creator therefore never gets a null author.
            val authorId = creatorId ?: return null
            return chat.getMember(authorId)
                ?: AppsUsersRepository.getMember(authorId)
                ?: RealPeopleGroupMember(authorId, "Unknown", "", null, Color.GRAY)
        }
}
