package com.vallenor.library.features.videos

import com.vallenor.library.area.VideosArea
import com.vallenor.library.model.Church
import com.vallenor.library.model.Video
import com.vallenor.library.repository.AbstractXMLFeedRepository
import org.w3c.dom.Element

/**
 * Loads the videos of a videos area from its XML feed.
 */
object VideosRepository : AbstractXMLFeedRepository<VideosArea, Video>() {

    /**
     * The element is not read here. The church is passed on as given, null included.
     */
    override fun buildEntryFromXML(church: Church?, e: Element?): Video {
        // Only creates an empty video for the church; the fields are filled later during decoding.
        return Video(church)
    }

    private val TAG = VideosRepository::class.java.simpleName
    private const val DEBUG = false
}
