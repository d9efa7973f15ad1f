package com.vallenor.library.features.newsfeed

import com.vallenor.library.area.BlogsArea
import com.vallenor.library.area.EventsArea
import com.vallenor.library.area.HomeArea
import com.vallenor.library.area.PodCastsArea
import com.vallenor.library.area.VideosArea
import com.vallenor.library.model.BlogEntry
import com.vallenor.library.model.Church
import com.vallenor.library.model.ClickTarget
import com.vallenor.library.model.Event
import com.vallenor.library.model.PodCast
import com.vallenor.library.model.RecentEntry
import com.vallenor.library.model.Video
import org.w3c.dom.Element
import com.vallenor.library.repository.AbstractXMLFeedRepository
import com.vallenor.library.util.XMLUtils

/**
 * Loads the church's recent activity feed for the home area. Each entry may name the area it
 * belongs to (attribute c:areaId); the entry is built with the type of that area, so a click opens
 * it there. Entries of other or unknown areas are read as plain entries.
 */
object NewsFeedRepository : AbstractXMLFeedRepository<HomeArea, RecentEntry>() {

    override fun buildEntryFromXML(church: Church?, e: Element?): RecentEntry? {
        // Without a church, no entry is built and null is returned.
        if (church == null) return null
        // A null element or a missing attribute gives a null id, which leads to a plain entry.
        val areaId = if (e != null && e.hasAttribute(AREA_ID_ATTRIBUTE)) {
            XMLUtils.getFromXML(e.getAttribute(AREA_ID_ATTRIBUTE))
        } else {
            null
        }
        // A blank id is treated as missing. An id the church has no area for also gives null.
        val area = if (areaId.isNullOrBlank()) null else church.getAreaById(areaId)
        // The entry class follows the class of the area object, not the attribute text.
        val entry: RecentEntry = when (area) {
            is EventsArea -> Event(church)
            is PodCastsArea -> PodCast(church)
            is VideosArea -> Video(church)
            is BlogsArea -> BlogEntry(church)
            else -> RecentEntry(church)
        }
        // An entry without its own area keeps a blank area id, and the feed then gives it the
        // home area's id; a tap opens its link.
        if (area != null) {
            // The id stored is the area's own, as matched by getAreaById.
            entry.areaId = area.id
        } else {
            entry.gotoItemType = ClickTarget.GOTOITEMTYPE.WebUrl
        }
        return entry
    }

    /**
     * Read with the non-namespace hasAttribute and getAttribute, so the attribute must appear with
     * exactly this prefix.
     */
    private const val AREA_ID_ATTRIBUTE = "c:areaId"
    private val TAG = NewsFeedRepository::class.java.simpleName
    private const val DEBUG = false
}
