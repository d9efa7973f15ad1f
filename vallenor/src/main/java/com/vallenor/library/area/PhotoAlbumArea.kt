/*
 * Represents one photo album inside a photos area. It acts both as a feed area, whose photos come
 * through the shared PhotosAlbumRepository object, and as a clickable entry in the parent's album
 * list. Church and type are taken from the parent area, while areaType reports photoalbumitem. Its
 * arguments add the area and entry ids, and a click resolves to an Area target with the album id.
 */
package com.vallenor.library.area

import android.os.Bundle

import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.features.photos.PhotosAlbumFragment
import com.vallenor.library.features.photos.PhotosAlbumRepository
import com.vallenor.library.model.ClickTarget
import com.vallenor.library.model.Entry
import com.vallenor.library.model.Photo
import com.vallenor.library.repository.FeedRepository

import java.util.Date
import java.util.HashMap

class PhotoAlbumArea(photosArea: PhotosArea, id: String, title: String) : AbstractFeedArea<Photo, PhotosAlbumFragment?>(photosArea.church, photosArea.type, id, LibApplication.getInstance()
        .getString(R.string.default_church_photo_album_url, photosArea.church.id, id)), Entry, ClickTarget {
    override var imageURL: String? = null
    override var date: Date? = null
    override var summary: String? = null
    override val repository: FeedRepository<AbstractBasicFeedArea<Photo>, Photo> = PhotosAlbumRepository as FeedRepository<AbstractBasicFeedArea<Photo>, Photo>
    override val areaType: String = AREA_TYPE

    init {
        // The title is stored through the base class's property after the base constructor has
        // run.
        super.title = title
    }

    override val areaId: String? = id
    override fun getFragment(): PhotosAlbumFragment?
        = PhotosAlbumFragment.newInstance(this.arguments)
    override val videoURL: String?
        get() = null

    override fun hasFragment(): Boolean {
        return true
    }

    override fun hasImageURL(): Boolean {
        return true
    }

    override fun hasVideoURL(): Boolean {
        return false
    }

    override val arguments: Bundle
        get() {
            val args: Bundle = super.arguments
            args.putString("com.vallenor.XTRA_AREA_ID", areaId)
            args.putString("com.vallenor.XTRA_ENTRY_ID", id)
            return args
        }

    override val gotoUrl: String?
        get() = null
    override val gotoItemId: String
        get() = id

    override val gotoItemType: ClickTarget.GOTOITEMTYPE
        get() = ClickTarget.GOTOITEMTYPE.Area

    override val statLogParamters: Map<String, String>
        get() {
            val params: MutableMap<String, String> = HashMap()
            params["id"] = id
            // title!! throws if the title is null when stats are logged.
            params["title"] = title!!
            return params
        }

    companion object {
        const val AREA_TYPE = "photoalbumitem"
        private val TAG = PhotoAlbumArea::class.java.simpleName
        private const val DEBUG = false

        // Joins the area id and the album id into a combined album id
        fun buildAlbumId(areaId: String, albumId: String): String {
            // Example: buildAlbumId("photos", "42") returns "photos/42".
            return areaId + "/" + albumId
        }
    }
}
