package com.vallenor.library.features.thub

import com.vallenor.library.features.peoplegroups.GroupsMemberDTO
import com.squareup.moshi.Json

/**
 * Answer of [AppsUsersService.getUsersList].
 */
data class AppsUsersListResponseDTO(
    @Json(name = "data") val data: List<GroupsMemberDTO>? = null,
    @Json(name = "error") val error: String? = null,
    @Json(name = "message") val message: String? = null
)
