/*
 * Loads an area's XML feed through the application's loader and turns each entry element into a
 * typed entity. loadInitial and loadPage fetch the root element, read its feed-level updated date
 * and hand the root to processFeedXML. processFeedXML asks the subclass's buildEntryFromXML for an
 * empty entity per entry element, then fills it in decodeRecentEntry. decodeRecentEntry sends each
 * content and link child to applyLinkElement, which resolves media and alternate URLs against the
 * feed's xml:base. Failures become a Left ErrorResult when loading, but are only logged when a
 * single entry fails.
 */
package com.vallenor.library.repository

import android.util.Log
import arrow.core.Either
import arrow.core.left
import arrow.core.right
import com.vallenor.library.LibApplication
import com.vallenor.library.area.AbstractBasicFeedArea
import com.vallenor.library.model.Church
import com.vallenor.library.model.Entry
import com.vallenor.library.model.Event
import com.vallenor.library.model.RecentEntry
import com.vallenor.library.util.ISO8601DateParser
import com.vallenor.library.util.XMLUtils
import java.net.MalformedURLException
import java.net.URL
import java.text.ParseException
import java.util.Date
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * This class reads church feed XML from the server for a given Church Area
 *
 * @param <A> The specific type of area like Events or News
 * @param <I> The type of data entities to parse for the Church Area
 * @see com.vallenor.library.area.AbstractBasicFeedArea
 */
abstract class AbstractXMLFeedRepository<A : AbstractBasicFeedArea<I>, I : Entry> : FeedRepository<A, I> {
    /**
     * Application singleton, read once when the repository is constructed; its loader performs
     * every feed fetch here.
     */
    val application: LibApplication = LibApplication.getInstance()

    protected open fun applyLinkElement(
        entry: RecentEntry,
        c: Element,
        baseURL: String?,
        useIgnore: Boolean
    ) {
        // With useIgnore set, an element marked ignore="true" is skipped before any field is
        // touched.
        if (useIgnore && "true" == c.getAttribute("ignore")) {
            return
        }

        val type = c.getAttribute("type")
        val rel = c.getAttribute("rel")

        // With no type, a "related" link falls through to the alternate URL. Another link with src
        // or href is used as the alternate URL only if it is a content element or rel is
        // "alternate". Otherwise the link is dropped. Without src or href, the element's text
        // becomes the one-time content text.
        if (type.isNullOrBlank()) {
            if (rel != "related") {
                if (c.hasAttribute("src") || c.hasAttribute("href")) {
                    if (c.tagName != "content" && rel != "alternate") {
                        return
                    }
                } else {
                    entry.onceContentText = XMLUtils.getPreformattedFromXML(c.textContent)
                    return
                }
            }
        } else if (rel != "alternate" && rel != "related") {
            if (type.startsWith("text")) {
                if (!c.hasAttribute("src") && !c.hasAttribute("href")) {
                    entry.contentText = XMLUtils.getPreformattedFromXML(c.textContent)
                    return
                }
            } else if (type.startsWith("image")) {
                entry.onceImageURL = decodeURLFromXML(baseURL, c)
                return
            } else if (type.startsWith("audio")) {
                entry.onceAudioURL = decodeURLFromXML(baseURL, c)
                return
            } else if (type.startsWith("video") || type == "application/octet-stream") {
                entry.onceVideoURL = decodeURLFromXML(baseURL, c)
                return
            } else {
                return
            }
        }
        // Set only when a branch above did not return. The URL is null when it cannot be parsed.
        entry.onceAlternateURL = decodeURLFromXML(baseURL, c)
    }

    /**
     * Fills the given entry from the element's direct element children, applied in document order,
     * and returns that same entry. Callers that check for null never see it from this code.
     */
    protected open fun decodeRecentEntry(
        entry: RecentEntry,
        church: Church,
        e: Element,
        baseUrl: String?,
        useIgnore: Boolean
    ): RecentEntry? {
        // The c:id attribute takes precedence: an "id" child only fills the id while it is still
        // blank.
        if (e.hasAttribute("c:id")) {
            entry.id = XMLUtils.getFromXML(e.getAttribute("c:id"))
        }

        val nodes = e.childNodes
        var i = 0
        val l = nodes.length
        while (i < l) {
            val nd = nodes.item(i)
            if (nd.nodeType == Node.ELEMENT_NODE) {
                val ce = nd as Element
                val tn = ce.tagName
                if (tn != null) {
                    when (tn) {
                        "title" -> {
                            // Only the first non-blank title is kept, but a later titleV2 always
                            // overwrites it.
                            if (entry.title.isNullOrBlank()) {
                                entry.title = XMLUtils.getFromXML(ce.textContent)
                            }
                        }

                        "id" -> {
                            if (entry.id.isNullOrBlank()) {
                                entry.id = XMLUtils.getFromXML(ce.textContent)
                            }
                        }

                        "summary" -> entry.summary = XMLUtils.getPreformattedFromXML(ce.textContent)

                        "content" -> applyLinkElement(entry, ce, baseUrl, useIgnore)

                        "link" -> applyLinkElement(entry, ce, baseUrl, useIgnore)

                        "published" -> {
                            // An unparsable date is logged and leaves the previous value in place,
                            // so one bad date does not drop the entry.
                            try {
                                entry.date = ISO8601DateParser.parse(XMLUtils.getFromXML(ce.textContent))
                            } catch (pe: Exception) {
                                Log.w(
                                    TAG,
                                    "decodeRecentEntryFromXML() Invalid published date format: " + ce.textContent
                                )
                            }
                        }

                        "updated" -> {
                            try {
                                entry.updated = ISO8601DateParser.parse(XMLUtils.getFromXML(ce.textContent))
                            } catch (pe: Exception) {
                                Log.w(
                                    TAG,
                                    "decodeRecentEntryFromXML() Invalid updated date format: " + ce.textContent
                                )
                            }
                        }

                        "titleV2" -> entry.title = XMLUtils.getFromXML(ce.textContent)

                        "c:event" -> if (entry is Event) {
                            // Event details are read only when the entity is an Event; for other
                            // entry types a c:event element is ignored.
                            val eventOut: Event = entry
                            try {
                                eventOut.setStart(ISO8601DateParser.parse(XMLUtils.getFromXML(ce.getAttribute("start"))))
                            } catch (pe: Exception) {
                                Log.w(TAG, "decodeRecentEntryFromXML() Invalid event start date format: " + ce.getAttribute("start"))
                            }
                            if (ce.hasAttribute("end")) {
                                try {
                                    eventOut.end = ISO8601DateParser.parse(
                                        XMLUtils.getFromXML(
                                            ce.getAttribute("end")
                                        )
                                    )
                                } catch (pe: java.lang.Exception) {
                                    Log.w(TAG, "Invalid event end date format: " + ce.getAttribute("end"))
                                }
                            }
                            if (ce.hasAttribute("shortDisplay")) {
                                eventOut.displayDate =
                                    XMLUtils.getFromXML(ce.getAttribute("shortDisplay"))
                            }
                            if (ce.hasAttribute("isAllDay")) {
                                // toBoolean yields true only for "true", ignoring case, so any
                                // other text sets the flag false.
                                eventOut.isAllDay = XMLUtils.getFromXML(
                                    ce.getAttribute("isAllDay")
                                ).toBoolean()
                            }
                            if (ce.hasAttribute("isMultiDay")) {
                                eventOut.isMultiDay = XMLUtils.getFromXML(
                                    ce.getAttribute("isMultiDay")
                                ).toBoolean()
                            }
                            if (ce.hasAttribute("isHomeLocation")) {
                                eventOut.isHomeLocation = XMLUtils.getFromXML(
                                    ce.getAttribute("isHomeLocation")
                                ).toBoolean()
                            }
                            if (ce.hasAttribute("registrationUrl")) {
                                eventOut.registrationUrl = XMLUtils.getFromXML(ce.getAttribute("registrationUrl"))
                            }
                            // A home-location event takes the church's coordinates and ignores
                            // lat/lng. Otherwise both attributes must be present, so a lone lat
                            // leaves the position unchanged.
                            if (eventOut.isHomeLocation) {
                                entry.latitude = church.latitude
                                entry.longitude = church.longitude
                            } else if (ce.hasAttribute("lat") && ce.hasAttribute("lng")) {
                                entry.latitude = XMLUtils.getFromXML(ce.getAttribute("lat"))
                                entry.longitude = XMLUtils.getFromXML(ce.getAttribute("lng"))
                            }
                            if (ce.hasAttribute("address")) {
                                eventOut.address =
                                    XMLUtils.getFromXML(ce.getAttribute("address"))
                            }
                        }
                    }
                }
            }
            i++
        }
        return entry
    }

    @Throws(MalformedURLException::class)
    protected fun resolveFeedURL(baseURL: String?, url: String): URL {
        // Trims every character up to and including space, which covers control characters as well
        // as whitespace.
        val html = url.trim { it <= ' ' }
        // A null or blank base means the URL must be absolute. Otherwise "img/a.png" against a
        // base ending in "/feed/" resolves to ".../feed/img/a.png", and an absolute URL replaces
        // the base.
        return if (baseURL == null || baseURL.isBlank()) {
            URL(html)
        } else {
            URL(URL(baseURL), html)
        }
    }

    /**
     * Reads the root's first "updated" child. Null or empty gives null. A malformed date throws
     * ParseException, which the load methods turn into an error result.
     */
    @Throws(ParseException::class)
    protected open fun getUpdatedDate(root: Element?): Date? {
        val lastUpdatedStringFromRoot = XMLUtils.getFirstChildrenValue(root, "updated")
        return if (lastUpdatedStringFromRoot != null && !lastUpdatedStringFromRoot.isEmpty()) {
            ISO8601DateParser.parse(
                XMLUtils.getFromXML(
                    lastUpdatedStringFromRoot
                )
            )
        } else {
            null
        }
    }

    /**
     * Creates the area-specific entity for one entry element. It must be a RecentEntry, and null
     * means the element is skipped with a warning.
     */
    protected abstract fun buildEntryFromXML(church: Church?, e: Element?): I?

    open val entityElementName: String?
        get() = "entry"

    /**
     * When true, loadInitial always asks for the latest content, even if a previous date is known.
     */
    protected open val shouldUseCache: Boolean
        get() = false

    /**
     * Defaults to the area's feed URL and ignores the page; a missing URL becomes an empty string.
     */
    protected open fun getProcessedFeedURL(area: A, page: Int): String {
        return area.feedURL ?: ""
    }

    /**
     * Prefers src over href and resolves it against the feed base; a malformed result yields null
     * rather than an exception.
     */
    private fun decodeURLFromXML(baseURL: String?, c: Element): String? {
        return try {
            resolveFeedURL(
                baseURL,
                XMLUtils.getFromXML(c.getAttribute(if (!c.hasAttribute("src")) "href" else "src"))
            ).toString()
        } catch (e: MalformedURLException) {
            null
        }
    }

    override suspend fun loadInitial(area: A, lastUpdated: Date?): Either<ErrorResult, ListResult<I>> {
        val url = getProcessedFeedURL(area, 0)

        return try {
            // With no previous date, the latest content is requested. Otherwise a still-valid
            // cached copy may serve the request before the network.
            val source = if (shouldUseCache || lastUpdated == null) {
                IOUtils.SOURCE.LATEST_CONTENT
            } else {
                IOUtils.SOURCE.VALID_CACHED_THEN_NETWORK_CONTENT
            }
            val result = application.loader.getXMLContent(url, source)
            val date = getUpdatedDate(result)

            // An unchanged feed date returns a ListResult with a null list, which tells the caller
            // to keep what it has instead of replacing it.
            if (lastUpdated != null && lastUpdated == date) {
                ListResult<I>(null, lastUpdated).right()
            } else {
                // A feed without an updated date is stamped with the current time.
                processFeedXML(area, result, 0, date ?: Date())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, including network errors, a parse error in the feed date or a missing
            // loader result, becomes a Left with this fixed title.
            ErrorResult("Connection Error", e.localizedMessage).left()
        }
    }

    /**
     * Always fetches the latest content for the page's URL and never short-circuits on an
     * unchanged date.
     */
    override suspend fun loadPage(area: A, page: Int): Either<ErrorResult, ListResult<I>> {
        val url = getProcessedFeedURL(area, page)

        return try {
            val source = IOUtils.SOURCE.LATEST_CONTENT
            val result = application.loader.getXMLContent(url, source)
            val date = getUpdatedDate(result)
            processFeedXML(area, result, 0, date ?: Date())
        } catch (e: Exception) {
            ErrorResult("Connection Error", e.localizedMessage).left()
        }
    }

    @Throws(MalformedURLException::class, ParseException::class)
    protected open fun processFeedXML(
        area: A,
        root: Element,
        page: Int,
        lastUpdated: Date
    ): Either<ErrorResult, ListResult<I>> {
        val data = mutableListOf<I>()
        // getAttribute returns an empty string when xml:base is absent, and resolveFeedURL then
        // treats each URL as absolute.
        val baseURL = root.getAttribute("xml:base")
        // Matches entry elements at any depth below the root, in document order, not only direct
        // children.
        val nodes = root.getElementsByTagName(entityElementName)
        var i = 0
        val l = nodes.length
        while (i < l) {
            val nd = nodes.item(i)
            if (nd.nodeType == Node.ELEMENT_NODE) {
                val e = nd as Element
                // Each entry is guarded on its own, so a bad element, including one whose entity
                // is not a RecentEntry, is logged and skipped while the others still load.
                try {
                    val entry = buildEntryFromXML(area.church, e)
                    if (entry == null) {
                        Log.w(TAG, "processFeedXML() Unknown activity entry: $e")
                    } else {
                        val obj: RecentEntry = entry as RecentEntry
                        // A subclass may preset the area id. Only a blank one is filled from the
                        // area.
                        if (obj.areaId.isNullOrBlank()) {
                            obj.areaId = area.id
                        }
                        val decoded = decodeRecentEntry(obj, area.church, e, baseURL, true)
                        if (decoded != null) {
                            @Suppress("UNCHECKED_CAST")
                            data.add(decoded as I)
                        }
                    }
                } catch (ex: Exception) {
                    Log.w(TAG, "processFeedXML() Exception processing a node", ex)
                }
            }
            i++
        }
        // Always a Right, even when no entries were decoded, in which case the list is empty.
        return ListResult(data, lastUpdated).right()
    }

    companion object {
        /**
         * Log tag shared by every warning above, taken from this class's simple name.
         */
        private val TAG: String = AbstractXMLFeedRepository::class.java.simpleName
        private const val DEBUG = false
    }
}
