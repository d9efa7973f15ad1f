package com.vallenor.library.model

import android.os.Bundle
import com.vallenor.library.util.IdentifiedItem
import java.util.Date

/**
 * An item shown inside an area's list: it belongs to one church and, usually, to one area.
 */
interface Entry : IdentifiedItem {
    val church: Church
    /**
     * May be null, so callers must not assume the entry belongs to an area.
     */
    val areaId: String?
    val title: String?
    val imageURL: String?
    val summary: String?
    val videoURL: String?
    val date: Date?

    /**
     * Extras that open this entry in its area (church, area and entry ids), or null when the entry
     * has no in-app screen.
     */
    val arguments: Bundle?

    /**
     * Parameters logged with the entry in the statistics, or null for none.
     */
    val statLogParamters: Map<String, String>?

    fun hasImageURL(): Boolean = !imageURL.isNullOrBlank()

    /**
     * A blank URL counts as no video, exactly like null.
     */
    fun hasVideoURL(): Boolean = !videoURL.isNullOrBlank()
}
