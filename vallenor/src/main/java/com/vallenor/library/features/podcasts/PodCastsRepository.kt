package com.vallenor.library.features.podcasts

import com.vallenor.library.area.PodCastsArea
import com.vallenor.library.model.Church
import com.vallenor.library.model.PodCast
import com.vallenor.library.model.RecentEntry
import com.vallenor.library.repository.AbstractXMLFeedRepository
import com.vallenor.library.util.XMLUtils
import org.w3c.dom.Element

/**
 * Loads the podcasts of a podcasts area from its XML feed. Besides the common entry fields, the
 * speaker is read from the entry's author element (<author><name>…</name></author>).
 */
object PodCastsRepository : AbstractXMLFeedRepository<PodCastsArea, PodCast>() {

    override fun buildEntryFromXML(church: Church?, e: Element?): PodCast {
        // Only creates an empty podcast for the church; the fields are filled later during decoding.
        return PodCast(church)
    }

    override fun decodeRecentEntry(entry: RecentEntry, church: Church, e: Element, baseUrl: String?, useIgnore: Boolean): RecentEntry? {
        val decoded = super.decodeRecentEntry(entry, church, e, baseUrl, useIgnore)
        // Only podcasts get an author; any other result, null included, is returned unchanged.
        if (decoded is PodCast) {
            // This searches all descendants, so the first author element anywhere in the entry is
            // used.
            val authors = e.getElementsByTagName("author")
            if (authors.length > 0) {
                val author = authors.item(0) as Element
                val names = author.getElementsByTagName("name")
                // Without a name child, the author element's whole text is used, so "<author> X
                // </author>" gives "X" after trimming.
                val name = if (names.length > 0) names.item(0).textContent else author.textContent
                // A blank name leaves any authorName already set.
                if (!name.isNullOrBlank()) {
                    decoded.authorName = XMLUtils.getFromXML(name.trim())
                }
            }
        }
        return decoded
    }

    private val TAG = PodCastsRepository::class.java.simpleName
    private const val DEBUG = false
}
