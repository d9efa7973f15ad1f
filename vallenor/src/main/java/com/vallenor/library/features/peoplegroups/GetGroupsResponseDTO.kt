package com.vallenor.library.features.peoplegroups

/**
 * The answer to a group list request.
 */
data class GetGroupsResponseDTO(
    val data: List<GroupDTO>?,
    val error: String?,
    val message: String?
)
