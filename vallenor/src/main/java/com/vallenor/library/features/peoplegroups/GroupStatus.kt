/*
 * Two group states, mapped by Moshi to the JSON strings "closed" and "open".
 */
package com.vallenor.library.features.peoplegroups

import com.squareup.moshi.Json

enum class GroupStatus {
    @Json(name = "closed")
    CLOSED,

    @Json(name = "open")
    OPEN,
}
