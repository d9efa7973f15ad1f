package com.vallenor.library.features.blogs

import com.vallenor.library.area.BlogsArea
import com.vallenor.library.model.BlogEntry
import com.vallenor.library.model.Church
import com.vallenor.library.repository.AbstractXMLFeedRepository
import org.w3c.dom.Element

/**
 * Loads the blog posts of a blogs area from its XML feed.
 */
object BlogsRepository : AbstractXMLFeedRepository<BlogsArea, BlogEntry>() {

    /**
     * church and e may be null; e is not read here.
     */
    override fun buildEntryFromXML(church: Church?, e: Element?): BlogEntry {
        // Only creates an empty post for the church; the fields are filled later during decoding.
        return BlogEntry(church)
    }

    private val TAG = BlogsRepository::class.java.simpleName
    private const val DEBUG = false
}
