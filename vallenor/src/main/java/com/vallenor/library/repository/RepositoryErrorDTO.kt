package com.vallenor.library.repository

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Error body from a server: reason is required, message may be absent.
 */
@JsonClass(generateAdapter = true)
data class RepositoryErrorDTO(
    @Json(name = "reason") val reason: String,
    @Json(name = "message") val message: String?
)
