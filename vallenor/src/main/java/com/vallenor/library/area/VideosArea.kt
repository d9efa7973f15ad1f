/*
 * Defines the videos feed area: the list screen, the detail screen and the repository that
 * supplies the items. When no URL is given, the feed URL comes from a string resource filled in
 * with the church id. "video-detail" is listed as an alias type, so it resolves to this area,
 * which then builds detail fragments from the arguments passed in.
 */
package com.vallenor.library.area

import android.os.Bundle

import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.features.videos.VideoDetailFragment
import com.vallenor.library.features.videos.VideosFragment
import com.vallenor.library.features.videos.VideosRepository
import com.vallenor.library.model.Church
import com.vallenor.library.model.Video
import com.vallenor.library.repository.FeedRepository

/**
 * id is force-unwrapped, so a null id throws during construction.
 */
class VideosArea(church: Church, id: String?) : AbstractStylableFeedArea<Video, VideosFragment>(church, AREA_TYPE, id!!, LibApplication.getInstance().getString(R.string.default_church_videos_url, church.id)), AbstractFeedArea.ItemDetailFragmentProvider<VideoDetailFragment> {

    override val areaTypeAlias: Array<String>
        get() = VIDEO_AREA_TYPE_ALIAS_ARRAY
    
    /**
     * A new list fragment is built on each call from the area's current arguments.
     */
    override fun getFragment(): VideosFragment? {
        return VideosFragment.newInstance(arguments)
    }

    /**
     * The shared VideosRepository object is cast to the generic repository type the parent
     * expects; the cast is unchecked, so a mismatch in element types would only surface where
     * items are used.
     */
    @Suppress("UNCHECKED_CAST")
    override val repository: FeedRepository<AbstractBasicFeedArea<Video>, Video>
        get() = VideosRepository as FeedRepository<AbstractBasicFeedArea<Video>, Video>

    override fun getItemDetailFragmentProvider(args: Bundle?): FragmentProviderArea<VideoDetailFragment> {
        // The provider captures args and creates a new detail fragment each time getFragment is
        // called.
        return object : FragmentProviderArea<VideoDetailFragment> {
            override fun getFragment(): VideoDetailFragment? {
                return VideoDetailFragment.newInstance(args)
            }
        }
    }

    companion object {
        private val TAG = VideosArea::class.java.simpleName
        private const val DEBUG = false
        const val AREA_TYPE = "video"
        const val VIDEO_DETAIL_AREA_TYPE = "video-detail"
        private val VIDEO_AREA_TYPE_ALIAS_ARRAY = arrayOf("video-detail")
    }
}
