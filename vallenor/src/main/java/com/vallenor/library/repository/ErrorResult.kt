package com.vallenor.library.repository

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A failed repository call: what failed ([cause]) and why.
 */
@JsonClass(generateAdapter = true)
data class ErrorResult(
    @Json(name = "cause") val cause: String,
    @Json(name = "message") val message: String? = null
)
