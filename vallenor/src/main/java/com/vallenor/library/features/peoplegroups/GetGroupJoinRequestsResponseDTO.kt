package com.vallenor.library.features.peoplegroups

/**
 * The answer to a pending join requests request.
 */
data class GetGroupJoinRequestsResponseDTO(
    val data: List<GroupJoinRequestDTO>?,
    val error: String?,
    val message: String?
)
