/*
 * Describes the photos area that lists a church's albums. Its feed items are PhotoAlbumArea
 * objects loaded through the shared PhotosRepository object, from a URL built from the church id.
 * Two extra type strings, for album detail and album viewer, are reported as aliases of this area.
 * The list fragment and the album detail fragments are both created on demand from bundles; the
 * detail fragments come through a small provider built on each call.
 */
package com.vallenor.library.area

import android.os.Bundle

import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea.FragmentProviderArea
import com.vallenor.library.area.AbstractFeedArea.ItemDetailFragmentProvider
import com.vallenor.library.features.photos.PhotosAlbumFragment
import com.vallenor.library.features.photos.PhotosFragment
import com.vallenor.library.features.photos.PhotosRepository
import com.vallenor.library.model.Church
import com.vallenor.library.repository.FeedRepository

/**
 * The feed is typed by PhotoAlbumArea, so each listed album is itself an area with its own feed
 * and fragment.
 */
class PhotosArea(church: Church, id: String) : AbstractFeedArea<PhotoAlbumArea, PhotosFragment?>(church, AREA_TYPE, id, LibApplication.getInstance().getString(R.string.default_church_photo_albums_url, church.id)), ItemDetailFragmentProvider<PhotosAlbumFragment> {
    /**
     * Unchecked cast of the shared PhotosRepository object to the generic type repository
     * has.
     */
    override val repository: FeedRepository<AbstractBasicFeedArea<PhotoAlbumArea>, PhotoAlbumArea> = PhotosRepository as FeedRepository<AbstractBasicFeedArea<PhotoAlbumArea>, PhotoAlbumArea>
    override val areaTypeAlias: Array<String> = arrayOf(PHOTOALBUM_DETAIL_AREA_TYPE, PHOTOALBUM_VIEWER_AREA_TYPE)
    override fun getFragment(): PhotosFragment?
        = PhotosFragment.newInstance(this.arguments)

    /**
     * Wraps args in a one-off provider; each getFragment call creates a new PhotosAlbumFragment
     * from the same args, which may be null.
     */
    override fun getItemDetailFragmentProvider(args: Bundle?): FragmentProviderArea<PhotosAlbumFragment> {
        return object : FragmentProviderArea<PhotosAlbumFragment> {
            override fun getFragment(): PhotosAlbumFragment
                = PhotosAlbumFragment.newInstance(args)
        }
    }

    companion object {
        /**
         * AREA_TYPE is the primary type; the two private constants below are exposed only through
         * areaTypeAlias.
         */
        const val AREA_TYPE = "photoalbum"
        private const val PHOTOALBUM_DETAIL_AREA_TYPE = "photoalbum-detail"
        private const val PHOTOALBUM_VIEWER_AREA_TYPE = "photoalbum-viewer"
        private val TAG = PhotosArea::class.java.simpleName
        private const val DEBUG = false
    }
}
