package com.vallenor.library.model

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaMetadataCompat
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.vallenor.library.LibApplication
import com.vallenor.library.MediaPlayerHelper
import com.vallenor.library.PodCastAudioPlayerActivity
import com.vallenor.library.VideoPlayerActivity
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.downloadManager.DownloadItemViewModel
import com.vallenor.library.downloadManager.db.DownloadItem
import com.vallenor.library.media.Media

/**
 * A sermon of a podcast feed: audio and/or video, with its author. The audio can be downloaded
 * for offline play.
 */
class PodCast : RecentEntry, Media.MediaProvider {

    /**
     * This value is fixed and not parcelled; every instance of this class is a podcast entry.
     */
    override val areaType: String = "podcast"

    var authorName: String? = null

    constructor(church: Church?) : super(church!!)

    /**
     * authorName is read after the parent's fields, matching the order writeToParcel writes it.
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        authorName = parcel.readString()
    }

    /**
     * The video as a playable media: streaming for HTML5/YouTube links, a plain video otherwise;
     * null without a video URL.
     */
    override val media: Media?
        get() = videoMedia()

    override val mediaArguments: Bundle?
        get() {
            // This starts from the entry's extras and lets the media add its own. Without a video
            // URL, the plain extras are returned.
            val args = arguments ?: Bundle()
            return media?.addMediaParameters(args) ?: args
        }

    /**
     * Calls the observer with the download state of the audio (null while it was never
     * downloaded), for as long as the owner lives.
     */
    fun observeDownload(viewModel: DownloadItemViewModel, owner: LifecycleOwner, observer: Observer<DownloadItem>) {
        // Without an audio URL nothing is observed and the observer is never called. Downloads are
        // looked up by audio URL and church id.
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
     * Starts playing the audio (its download, if completed) and opens the audio player on it.
     */
    fun playAudio(activity: Activity) {
        // Nothing happens without an audio URL.
        if (!hasAudioURL()) return
        val metadata = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, audioURL)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, authorName)
            .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, imageURL)
            .build()
        // The player is started with this metadata before the player screen is opened. The media
        // id is the entry id.
        MediaPlayerHelper.startPlayer(metadata, this)
        val intent = Intent(activity, PodCastAudioPlayerActivity::class.java)
        // The entry's extras go in first, then the title and image for the player screen.
        arguments?.let { intent.putExtras(it) }
        intent.putExtra(PodCastAudioPlayerActivity.XTRA_TITLE, title)
        intent.putExtra(PodCastAudioPlayerActivity.XTRA_IMAGE_URL, imageURL)
        start(activity, intent)
    }

    /**
     * Opens the full-screen video player on this sermon's video.
     */
    fun playVideo(activity: Activity) {
        // Nothing happens without a video URL. The extras include the media parameters.
        if (!hasVideoURL()) return
        val intent = Intent(activity, VideoPlayerActivity::class.java)
        mediaArguments?.let { intent.putExtras(it) }
        start(activity, intent)
    }

    private fun start(activity: Activity, intent: Intent) {
        // A missing player activity is logged instead of crashing the caller.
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

        @JvmField
        val CREATOR: Parcelable.Creator<PodCast> = object : Parcelable.Creator<PodCast> {
            override fun createFromParcel(parcel: Parcel): PodCast = PodCast(parcel)

            override fun newArray(size: Int): Array<PodCast?> = arrayOfNulls(size)
        }
    }
}
