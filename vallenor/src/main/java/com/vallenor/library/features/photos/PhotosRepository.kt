/*
 * Parses the photos index feed into one PhotoAlbumArea per "album" element. Each album takes its
 * id, title, date, feed URL, image URL and summary from the element's attributes and text. The
 * feed and image URLs pass through resolveFeedURL together with the root's xml:base. Each album is
 * also added to the area's church while parsing, so a call changes church state as well as
 * returning the list.
 */
package com.vallenor.library.features.photos

import arrow.core.Either
import com.vallenor.library.area.PhotoAlbumArea
import com.vallenor.library.area.PhotosArea
import com.vallenor.library.model.Church
import com.vallenor.library.repository.AbstractXMLFeedRepository
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.repository.ListResult
import com.vallenor.library.util.ISO8601DateParser
import com.vallenor.library.util.XMLUtils
import java.util.Date
import org.w3c.dom.Element
import org.w3c.dom.Node

object PhotosRepository : AbstractXMLFeedRepository<PhotosArea, PhotoAlbumArea>() {

    private val TAG = PhotosRepository::class.java.simpleName
    private val DEBUG=false

    override fun getUpdatedDate(root: Element?): Date {
        return Date()
    }

    override fun buildEntryFromXML(church: Church?, e: Element?): PhotoAlbumArea? {
        //Not used
        return null
    }

    override fun processFeedXML(area: PhotosArea, root:Element, page:Int, lastUpdated:Date): Either<ErrorResult, ListResult<PhotoAlbumArea>> {
        val church = area.church
        val albums = arrayListOf<PhotoAlbumArea>()

        // The same document base is passed to resolveFeedURL for both URLs of every album.
        val docURI = root.getAttribute("xml:base")

        // Matches album elements at any depth, in document order, so nested ones are included too.
        val entries = root.getElementsByTagName("album")
        for (i in 0 until entries.length) {
            val element = entries.item(i)
            if (element.nodeType == Node.ELEMENT_NODE) {
                val entry = element as Element

                val folder = XMLUtils.getFromXML(entry.getAttribute("itemId"))
                val albumTitle = XMLUtils.getFromXML(entry.getAttribute("title"))

                // Build the album id from the area id and the folder
                val albumId = PhotoAlbumArea.buildAlbumId(area.id, folder)
                val album = PhotoAlbumArea(area, albumId, albumTitle)
                album.date = ISO8601DateParser.parse(XMLUtils.getFromXML(entry.getAttribute("updated")))
                album.feedURL = resolveFeedURL(docURI, XMLUtils.getFromXML(entry.getAttribute("feedUrl"))).toString()
                album.imageURL = resolveFeedURL(docURI, XMLUtils.getFromXML(entry.getAttribute("imageUri"))).toString()
                // textContent joins all descendant text, including any whitespace between child
                // nodes.
                album.summary = entry.textContent

                albums.add(album)

                // Runs once per album on every parse, so loading the feed again passes the same
                // albums to addArea again.
                church.addArea(album, -1)
            }
        }

        // The total is the number of albums in this document; page is not used.
        val result = ListResult(albums, lastUpdated, albums.size)
        return Either.Right(result)
    }

}
