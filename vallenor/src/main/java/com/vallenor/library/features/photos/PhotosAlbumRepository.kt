/*
 * Turns a photo album feed into a list of Photo objects, where each "list" element's text holds
 * one image path per line. Paths are resolved against the root's xml:base when it parses as a URL.
 * Each kept line gives a photo with its position among the kept photos, a full image URL and a
 * thumbnail URL under "thumbs/" with a trailing .png changed to .jpg. All the work happens in
 * processFeedXML, and Either.Right is the only value it returns.
 */
package com.vallenor.library.features.photos

import arrow.core.Either
import com.vallenor.library.area.PhotoAlbumArea
import com.vallenor.library.model.Church
import com.vallenor.library.model.Photo
import com.vallenor.library.repository.AbstractXMLFeedRepository
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.repository.ListResult
import java.net.URL
import java.util.Date
import org.w3c.dom.Element

object PhotosAlbumRepository : AbstractXMLFeedRepository<PhotoAlbumArea, Photo>() {

    private val TAG = PhotosAlbumRepository::class.java.simpleName
    private val DEBUG=false

    /**
     * Ignores root and returns the current time, so every parse is stamped as fresh.
     */
    override fun getUpdatedDate(root: Element?): Date {
        return Date()
    }

    override fun buildEntryFromXML(church: Church?, e: Element?): Photo? {
        //Not used
        return null
    }

    override fun processFeedXML(area: PhotoAlbumArea, root:Element, page:Int, lastUpdated:Date): Either<ErrorResult, ListResult<Photo>> {
        val church = area.church
        val photos = arrayListOf<Photo>()

        // Stays null when xml:base is absent or not a valid URL; URL(null, spec) below then needs
        // each path to be absolute on its own.
        var baseURL:URL? = null
        //set baseURL if we can
        try {
            if (root.hasAttribute("xml:base")) {
                baseURL = URL(root.getAttribute("xml:base"))
            }
        } catch (e: Exception) {
            //do nothing
        }

        val list = root.getElementsByTagName("list")
        for (i in 0 until list.length) {
            val element = list.item(i) as Element

            //Unescape leftover entities and remove tabs
            var listText = element.textContent.replace("&amp;", "&").replace("&quot;", "\"")
            listText = listText.replace("\t", "");

            // Splitting on both characters turns a CRLF ending into an extra empty piece between
            // them, which the blank check drops.
            val modifiedList = listText.split("\n","\r")

            // j counts every split piece, blank ones too; the photo index is the position among
            // the photos kept, so "a\n\nb" gives 0 and 1.
            for ( j in 0 until modifiedList.count()) {
                    //trim the string
                    val trimmedString = modifiedList[j].trim { it <= ' ' };

                    //Skip blank lines
                    if (trimmedString.isBlank()) {
                        continue
                    }

                    //We found a valid entry
                    val photo = Photo(church, area.id, photos.size)

                    val imageURL = URL(baseURL, trimmedString).toString()
                    photo.imageURL = imageURL

                    //thumbURL
                    val baseThumbURL = trimmedString.replace(Regex("\\.png\$"), ".jpg")
                    val imageThumbURL = URL(baseURL, "thumbs/$baseThumbURL").toString()
                    photo.thumbnailURL = imageThumbURL

                    photos.add(photo)

            }
        }

        // The total equals the photos parsed here; page is not used.
        val result = ListResult(photos, lastUpdated, photos.size)
        return Either.Right(result)

    }

}
