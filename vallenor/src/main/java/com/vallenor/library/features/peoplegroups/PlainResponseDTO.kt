package com.vallenor.library.features.peoplegroups

/**
 * The answer of an action call ("success" in [result]), also the error body of the chat calls.
 */
data class PlainResponseDTO(
    val result: String?,
    val error: String?,
    val message: String?
)
