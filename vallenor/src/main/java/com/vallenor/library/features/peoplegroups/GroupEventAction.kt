/*
 * Lists the group event kinds, each mapped to its JSON action name, with the string resource used
 * to render it in group history and, for join and leave only, in chats.
 */
package com.vallenor.library.features.peoplegroups

import com.vallenor.library.R
import com.squareup.moshi.Json

/**
 * chatMessageId is -1 when there is no chat text. UNKNOWN has no JSON name and -1 for both ids.
 */
enum class GroupEventAction(val groupMessageId: Int, val chatMessageId: Int = -1) {
    UNKNOWN(-1),
    @Json(name = "change_name")
    CHANGE_NAME( R.string.peoplegroups_events_change_name ),
    @Json(name = "change_description")
    CHANGE_DESCRIPTION( R.string.peoplegroups_events_change_description ),
    @Json(name = "promote_leader")
    PROMOTE_LEADER( R.string.peoplegroups_events_promote_leader ),
    @Json(name = "join")
    JOIN(
        R.string.peoplegroups_events_joined,
        R.string.chats_events_joined
    ),
    @Json(name = "leave")
    LEAVE(
        R.string.peoplegroups_events_left,
        R.string.chats_events_left
    )
}
