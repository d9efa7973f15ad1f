/*
 * Parses and pages the events XML feed on top of AbstractXMLFeedRepository. Each element becomes
 * an Event. After the base decode, an event with no registration URL takes the first
 * registration-form link found in its content text. Feed URLs request 20 entries per page, with an
 * offset for later pages.
 */
package com.vallenor.library.features.events

import android.net.Uri
import com.vallenor.library.area.EventsArea
import com.vallenor.library.model.Church
import com.vallenor.library.model.Event
import com.vallenor.library.model.RecentEntry
import com.vallenor.library.repository.AbstractXMLFeedRepository
import org.w3c.dom.Element
import java.util.regex.Pattern

object EventsRepository : AbstractXMLFeedRepository<EventsArea, Event>() {

    override fun buildEntryFromXML(
        church: Church?,
        e: Element?
    ): Event {
        // Only the church is set here; the element is not read in this method.
        return Event(church)
    }

    override fun decodeRecentEntry(entry: RecentEntry, church: Church, e: Element, baseUrl: String?, useIgnore: Boolean): RecentEntry? {
        // When the base decode returns null, the let block is skipped and null is returned below.
        super.decodeRecentEntry(entry, church, e, baseUrl, useIgnore)?.let {
            if (it is Event) {
                // Without an explicit registration url, look for a registration form link in the content
                if (it.registrationUrl == null || it.registrationUrl!!.isBlank()) {
                    if (it.contentText != null && !it.contentText!!.isBlank()) {
                        registrtionLinkPattern.matcher(it.contentText!!).let { matcher ->
                            if (matcher.find()) {
                                // group(0) is the whole match, so the complete link is stored
                                // rather than a captured part.
                                it.registrationUrl = matcher.group(0)
                            }
                        }
                    }
                }
            }
            return it
        }
        return null
    }

    override fun getProcessedFeedURL(
        area: EventsArea,
        page: Int
    ): String {
        val builder: Uri.Builder = Uri.parse(area.feedURL).buildUpon().appendQueryParameter(
            "count", "20"
        )
        // The first load omits offset. Later pages use page times 20, so page 3 requests offset
        // 60.
        if (!area.isEntriesEmpty) {
            builder.appendQueryParameter("offset", "" + page * 20)
        }
        return builder.toString()
    }

    /**
     * The pattern is compiled once for the object and shared by every decode call.
     */
    private val registrtionLinkPattern: Pattern = Pattern.compile("https:\\//(\\w*)\\.elvanto\\.((com)|(eu)|(com\\.au))\\/form/([\\w\\-]+)\\/?")
    private val TAG = EventsRepository::class.java.simpleName
    private const val DEBUG = false
}
