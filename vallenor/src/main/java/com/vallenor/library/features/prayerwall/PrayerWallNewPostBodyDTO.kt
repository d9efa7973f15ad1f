package com.vallenor.library.features.prayerwall

import com.squareup.moshi.JsonClass

/**
 * The body of a new prayer-wall post: built with the caller's names (PrayerWallRepository), read by
 * its adapter as [id] "orgId", [name] "title", [type] "author" and [body] "body".
 */
@JsonClass(generateAdapter = true)
class PrayerWallNewPostBodyDTO(churchID: String, title: String, author: String?, text: String) {
    /**
     * Fields keep the constructor's order: churchID, title, author, text.
     */
    val id: String = churchID
    val name: String = title
    /**
     * Null when no author is given.
     */
    val type: String? = author
    val body: String = text
}
