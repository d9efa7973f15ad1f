/*
 * Media describes one item by url, type and title, and turns it into a preview Fragment or an
 * embeddable player url. The instance getters work everything out from url and type on each read,
 * except thumbUrl, which stores a YouTube thumbnail the first time it is derived. The companion
 * holds precompiled patterns and static url checks. isHTML5Video groups the Vimeo, YouTube and
 * Facebook checks. getHTML5PlayerUrl rewrites a url into the matching embed form, testing Vimeo
 * first, then Facebook, then YouTube.
 */
package com.vallenor.library.media

import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.media3.common.util.UnstableApi
import com.vallenor.library.LibAbstractActivity
import java.util.Locale
import java.util.regex.Pattern

class Media {

    /**
     * The type picks the preview path, and only MEDIA_TYPE_STREAMING_VIDEO lets the url-based
     * HTML5 and YouTube checks pass.
     */
    enum class TYPE {
        MEDIA_TYPE_PHOTO,
        MEDIA_TYPE_VIDEO,
        MEDIA_TYPE_STREAMING_VIDEO,
        MEDIA_TYPE_AUDIO
    }

    var title: String? = null
    @JvmField
    var url: String? = null
    var thumbUrl: String? = null
        get() {
            // The thumbnail is derived only when none was set and this is a streaming YouTube
            // item. Writing it to field caches it, so later reads keep it even if url changes.
            if (field == null && isYoutubeVideo) {    //Set Youtube thumbnail if necessary
                field = getYoutubePreviewImage(youtubeId)
            }
            return field
        }
    var type: TYPE? = null

    val HTML5PlayerUrl: String? get() = getHTML5PlayerUrl(url)
    val youtubeId get() = getYoutubeId(url)

    /**
     * Both getters need the streaming type, so a YouTube url with type MEDIA_TYPE_VIDEO counts as
     * neither.
     */
    val isHTML5Video get() = isStreamingVideo && isHTML5Video(url)
    val isYoutubeVideo get() = isStreamingVideo && isYoutubeVideo(url)

    private val isAudio get() = type == TYPE.MEDIA_TYPE_AUDIO
    private val isPhoto get() = type == TYPE.MEDIA_TYPE_PHOTO
    val isVideo get() = type == TYPE.MEDIA_TYPE_VIDEO
    private val isStreamingVideo get() = type == TYPE.MEDIA_TYPE_STREAMING_VIDEO

    /**
     * Only url is stored, and the caller's bundle is changed in place and returned for chaining.
     */
    fun addMediaParameters(bundle: Bundle): Bundle {
        bundle.putString("com.vallenor.library.VideoPlayerActivity.XTRA_VIDEO_URL", url)
        return bundle
    }

    //Creates a media preview Fragment for this media type appropriate for previewing
    @UnstableApi
    fun getPreviewFragment(activity: LibAbstractActivity<*>?): Fragment? {
        // The branches are tried in order. Recognised streaming urls get the HTML5 player and
        // plain videos get ExoPlayer. Photos show url itself and audio shows previewUrl. A
        // streaming item with an unrecognised url, or a null type, gives null.
        val mediaFragment: Fragment?
        if (isHTML5Video) mediaFragment = HTML5VideoFragment.newInstance(url!!, true)
        else if (isYoutubeVideo) mediaFragment = YoutubePreviewFragment.newInstance(youtubeId, url, title)
        else if (isVideo) mediaFragment = ExoPlayerFragment.newInstance(url, true)
        else {   //Use image or thumbnail
            mediaFragment = when {
                isPhoto -> ImageFragment.newInstance(url, false)
                isAudio -> ImageFragment.newInstance(previewUrl, false)
                else -> return null
            }
        }
        return mediaFragment
    }

    /**
     * A photo previews itself, and every other type falls back to thumbUrl, which may be null.
     */
    val previewUrl get() = if (isPhoto) url else thumbUrl

    interface MediaProvider {
        val media: Media?
        val mediaArguments: Bundle?
    }

    companion object {
        private val TAG: String = Media::class.java.simpleName
        private const val DEBUG = false
        private val imageExtensions = HashSet<String>()

        //Vimeo attributes
        private val compiledVimeoPattern = Pattern.compile(VIMEO_PATTERN, Pattern.CASE_INSENSITIVE)

        private val COMPILED_YOUTUBE_ID_PATTERN = Pattern.compile(
            YOUTUBE_ID_PATTERN, Pattern.CASE_INSENSITIVE
        )
        private const val YOUTUBE_ID_PATTERN = "(?:.*?)(?:^|\\/|v=)([a-z0-9_-]{11,})(?:.*)?"

        private const val YOUTU_BE_URL = "https://youtu.be/"

        //Facebook attributes
        private const val FACEBOOK_EMBBED_PREFIX = "https://www.facebook.com/plugins/video.php?href="
        private const val FACEBOOK_VIDEO_PATTERN =
            "^(?:(?:https?:)?\\/\\/)?(?:www\\.)?facebook\\.com\\/[a-zA-Z0-9\\.]+/videos/(?:[a-zA-Z0-9\\.]+\\/)?([0-9]+)"
        private val COMPILED_FACEBOOK_VIDEO_PATTERN = Pattern.compile(
            FACEBOOK_VIDEO_PATTERN, Pattern.CASE_INSENSITIVE
        )

        private const val FACEBOOK_LIVE_PATTERN = "^https://www\\.facebook\\.com/.*?/live"
        private val COMPILED_FACEBOOK_LIVE_PATTERN = Pattern.compile(
            FACEBOOK_LIVE_PATTERN, Pattern.CASE_INSENSITIVE
        )

        private const val YOUTUBE_LIVE_SUFFIX = "/live"
        private const val YOUTUBE_LIVE_SUFFIX_LENGTH = YOUTUBE_LIVE_SUFFIX.length

        //Static initialization block
        init {
            imageExtensions.add(".jpg")
            imageExtensions.add(".jpeg")
            imageExtensions.add(".png")
            imageExtensions.add(".gif")
            imageExtensions.add(".svg")
        }

        private const val VIMEO_PATTERN = "https://(.*\\.)?vimeo\\.com/(\\d+)"

        private fun getVimeoPlayerUrl(url: String?): String? {
            val matcher = compiledVimeoPattern.matcher(url)
            return if (matcher.find()) {
                "https://player.vimeo.com/video/" + matcher.group(2)
            } else {
                url
            }
        }

        private fun getYouTubeVideoHTML5PlayerUrl(url: String?) =
            "https://www.youtube.com/embed/${getYoutubeId(url)}"

        fun getFacebookPlayerUrl(url: String?): String? {
            var playerUrl: String? = url
            // A video page url is appended whole after the plugin prefix. Urls that are already
            // embeds, and live pages, pass through as they are, and anything else gives null.
            return if (COMPILED_FACEBOOK_VIDEO_PATTERN.matcher(url).find()) {
                FACEBOOK_EMBBED_PREFIX + url
            } else if (playerUrl!!.startsWith(FACEBOOK_EMBBED_PREFIX) || COMPILED_FACEBOOK_LIVE_PATTERN.matcher(
                    playerUrl
                ).find()
            ) {
                playerUrl
            } else  //TODO: determine how to handle non-video urls
                null
        }

        @JvmStatic
        fun getHTML5PlayerUrl(url: String?): String? {
            // isVimeoVideo is only a substring test, so any url containing "vimeo" takes the first
            // branch. A url no check recognises is returned unchanged.
            return if (isVimeoVideo(url)) getVimeoPlayerUrl(url)
            else if (isFacebookVideo(url)) getFacebookPlayerUrl(url)
            else if (isYoutubeVideo(url)) getYouTubeVideoHTML5PlayerUrl(url) else url
        }

        @JvmStatic
        fun getYoutubeId(url: String?): String {
            val youtubeVideoId: String
            //Handle the case of a youtu.be url these monsters are WAY easy to detect
            if (url!!.startsWith(YOUTU_BE_URL)) {
                return url.substring(YOUTU_BE_URL.length)
            } else {
                //Handle the rest of the special formats
                val youtubeMatcher = COMPILED_YOUTUBE_ID_PATTERN.matcher(url)
                youtubeVideoId = if (!youtubeMatcher.find()) {
                    ""
                } else {
                    val rawId = youtubeMatcher.group(1)
                    if (rawId.endsWith(YOUTUBE_LIVE_SUFFIX)) //Handle Youtube live video - strip the '/live' suffix
                        rawId.substring(0, rawId.length - YOUTUBE_LIVE_SUFFIX_LENGTH)
                    else rawId
                }
            }
            if (DEBUG) Log.d(TAG, "getYoutubeId() url: " + url + ", youtubeVideoId: " + youtubeVideoId)
            return youtubeVideoId
        }

        @JvmStatic
        fun getYoutubePreviewImage(youtubeId: String): String {
            return "https://img.youtube.com/vi/$youtubeId/0.jpg"
        }

        fun isFacebookVideo(url: String?): Boolean {
            return if (url == null || url.isBlank()) {
                false
            } else {
                val facebookMatcher = COMPILED_FACEBOOK_VIDEO_PATTERN.matcher(url)
                facebookMatcher.find()
            }
        }

        @JvmStatic
        fun isHTML5Video(url: String?): Boolean {
            return isVimeoVideo(url) || isYoutubeVideo(url) || isFacebookVideo(url)
        }

        fun isImage(url: String): Boolean {
            //TODO: handle possible renditions here instead
            var isImage = false
            // The extension runs from the last dot and is lowercased, so "photo.JPG" matches.
            // "a.jpg?x=1" yields ".jpg?x=1" and does not match.
            val extIndex = url.lastIndexOf(".")
            if (extIndex > 0) {  //found extension
                val ext = url.substring(extIndex).lowercase(Locale.getDefault())
                isImage = imageExtensions.contains(ext)
            }
            return isImage
        }

        fun isVimeoVideo(url: String?): Boolean {
            // The test is case-sensitive, so "Vimeo" alone does not count.
            return if (url == null || url.isBlank()) {
                false
            } else url.contains("vimeo")
        }

        /**
         * A url counts as a channel page when its path starts with "/channel" or "/c/", or its
         * query contains "channel=". A missing host or path throws here.
         */
        fun isYoutubeChannelUrl(uri: Uri) =
            (uri.host!!.endsWith("youtube.com") || uri.host!!.endsWith("youtu.be"))
                    && (uri.path!!.startsWith("/channel") || uri.path!!.startsWith("/c/")
                    || uri.query != null && uri.query!!.contains("channel="))

        @JvmStatic
        fun isYoutubeVideo(videoUrl: String?): Boolean {
            var isVideo = false
            //Ensure we don't return channel videos, only individual videos
            try {
                val uri = Uri.parse(videoUrl)
                // Hosts are matched by suffix, so "m.youtube.com" counts. Any exception, such as
                // from a url without a host, leaves the result false.
                if (uri.host!!.endsWith("youtube.com") || uri.host!!.endsWith("youtu.be")) isVideo = !isYoutubeChannelUrl(uri)
            } catch (ignored: Exception) {
            }
            return isVideo
        }
    }
}
