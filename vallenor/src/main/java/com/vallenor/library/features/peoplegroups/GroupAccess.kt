package com.vallenor.library.features.peoplegroups

import com.squareup.moshi.Json

/**
 * Who may join a group. Unknown values fall back to [PUBLIC] (RetrofitServiceBuilder.moshi).
 */
enum class GroupAccess {
    /**
     * The JSON names are the server's lowercase values.
     */
    @Json(name = "public")
    PUBLIC,

    @Json(name = "private")
    PRIVATE,
}
