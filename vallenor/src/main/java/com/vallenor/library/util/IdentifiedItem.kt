package com.vallenor.library.util

/**
 * An element that [IndexedList] can index: the id must be unique within one list.
 */
interface IdentifiedItem {
    /**
     * Only uniqueness within one list is required; the format is up to the implementer.
     */
    val id: String
}
