package com.vallenor.library.model

import java.util.Date

/**
 * A church the user follows, and since when.
 */
class FavChurch(@JvmField val churchId: String) {
    /**
     * Set to the moment the object is created, unless changed later.
     */
    var date: Date = Date()
}
