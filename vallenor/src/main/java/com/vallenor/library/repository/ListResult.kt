package com.vallenor.library.repository

import java.util.Date

/**
 * One load of a feed: the items (null when the feed did not change), the feed's last update and
 * the total number of items the feed holds.
 */
class ListResult<out T>(
    val items: List<T>?,
    val lastUdated: Date?,
    val total: Int = items?.size ?: 0
)
