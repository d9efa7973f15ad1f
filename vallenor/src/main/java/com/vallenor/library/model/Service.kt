package com.vallenor.library.model

/**
 * A service time of the church, as the church XML gives it: day name, start and end times (as
 * text) and a title.
 */
data class Service(
    val day: String?,
    val start: String?,
    val end: String?,
    val title: String?
)
