package com.vallenor.library.model

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.vallenor.library.LibApplication
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.downloadManager.DownloadItemViewModel
import com.vallenor.library.downloadManager.db.DownloadItem
import com.vallenor.library.media.Media

/**
 * A sermon of a podcast feed: audio and/or video, with its author. The audio can be downloaded
 * for offline play.
 */
class PodCast : RecentEntry, Media.MediaProvider {

    override val areaType: String = "podcast"

    var authorName: String? = null

    constructor(church: Church?) : super(church!!)

    protected constructor(parcel: Parcel) : super(parcel) {
        authorName = parcel.readString()
    }

    /**
     * The video as a playable media: streaming for HTML5/YouTube links, a plain video otherwise;
     * null without a video URL.
     */
    override val media: Media?
        get() {
            if (!hasVideoURL()) return null
            val m = Media()
            m.type = if (Media.isHTML5Video(videoURL) || Media.isYoutubeVideo(videoURL)) {
                Media.TYPE.MEDIA_TYPE_STREAMING_VIDEO
            } else {
                Media.TYPE.MEDIA_TYPE_VIDEO
            }
            m.url = videoURL
            m.title = title
            m.thumbUrl = imageURL
            return m
        }

    override val mediaArguments: Bundle?
        get() {
            val args = arguments ?: Bundle()
            return media?.addMediaParameters(args) ?: args
        }

    /**
     * Calls the observer with the download state of the audio (null while it was never
     * downloaded), for as long as the owner lives.
     */
    fun observeDownload(viewModel: DownloadItemViewModel, owner: LifecycleOwner, observer: Observer<DownloadItem>) {
        val url = audioURL ?: return
        viewModel.getDownloadItem(url, church.id).observe(owner, observer)
    }

    /**
     * Queues the audio for download.
     */
    fun postDownload(area: AbstractArea?) {
        LibApplication.getInstance().downloadManager.postDownloadPodcasts(area, this)
    }

    /**
     * Opens the audio player on this sermon.
     */
    fun playAudio(activity: Activity) {
        if (!hasAudioURL()) return
        val intent = Intent().setClassName(activity, AUDIO_PLAYER_ACTIVITY)
        arguments?.let { intent.putExtras(it) }
        start(activity, intent)
    }

    /**
     * Opens the full-screen video player on this sermon's video.
     */
    fun playVideo(activity: Activity) {
        if (!hasVideoURL()) return
        val intent = Intent().setClassName(activity, VIDEO_PLAYER_ACTIVITY)
        mediaArguments?.let { intent.putExtras(it) }
        start(activity, intent)
    }

    private fun start(activity: Activity, intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "start() no player for ${intent.component}", e)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // after the parent's fields, in the order the Parcel constructor reads them
        dest.writeString(authorName)
    }

    companion object {
        private val TAG = PodCast::class.java.simpleName
        private const val AUDIO_PLAYER_ACTIVITY = "com.vallenor.library.PodCastAudioPlayerActivity"
        private const val VIDEO_PLAYER_ACTIVITY = "com.vallenor.library.VideoPlayerActivity"

        @JvmField
        val CREATOR: Parcelable.Creator<PodCast> = object : Parcelable.Creator<PodCast> {
            override fun createFromParcel(parcel: Parcel): PodCast = PodCast(parcel)

            override fun newArray(size: Int): Array<PodCast?> = arrayOfNulls(size)
        }
    }
}
