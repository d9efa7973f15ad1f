/*
 * The player only exists between onStart and onStop: initializePlayer builds it from the url
 * argument, and releasePlayer keeps its position in startPosition and frees it.
 * onSaveInstanceState stores that position, and onCreateView reads it back, so a recreated
 * fragment seeks to where playback stopped. A listener shows progressBar only while buffering.
 * Subclasses can change the layout or the data source.
 */
package com.vallenor.library.media

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import com.vallenor.library.R
import com.vallenor.library.repository.HttpClientFactory

/**
 * Plays a video url with ExoPlayer. The layout ([layoutId]) gets the player view as its first
 * child; its `progressBar` shows until the video can play. A preview does not start by itself.
 */
@UnstableApi
open class ExoPlayerFragment : Fragment() {

    companion object {
        private val TAG = ExoPlayerFragment::class.java.simpleName
        const val VIDEO_URL = "ExoPlayerFragment.VIDEO_URL"
        const val IS_PREVIEW = "ExoPlayerFragment.IS_PREVIEW"
        private const val POSITION = "ExoPlayerFragment.POSITION"

        @JvmStatic
        fun newInstance(url: String?, isPreview: Boolean): ExoPlayerFragment {
            val fragment = ExoPlayerFragment()
            val args = Bundle()
            args.putString(VIDEO_URL, url)
            args.putBoolean(IS_PREVIEW, isPreview)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Its root must be a ViewGroup for the player view to be added; a view with the id progressBar
     * is optional.
     */
    protected open val layoutId: Int
        get() = R.layout.mediaplayer_video

    private var player: ExoPlayer? = null
    private var playerView: PlayerView? = null
    private var progressBar: View? = null
    private var startPosition = 0L

    /** Where the player reads the video from; subclasses add headers or a cache. */
    protected open fun buildDataSourceFactory(): DataSource.Factory = DefaultDataSource.Factory(requireContext())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(layoutId, container, false)
        // A fresh fragment starts at 0 ms.
        startPosition = savedInstanceState?.getLong(POSITION) ?: 0L
        progressBar = view.findViewById(R.id.progressBar)
        val newPlayerView = PlayerView(inflater.context)
        newPlayerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        (view as? ViewGroup)?.addView(newPlayerView, 0)
        playerView = newPlayerView
        return view
    }

    override fun onStart() {
        super.onStart()
        initializePlayer()
    }

    override fun onStop() {
        releasePlayer()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // After onStop the player is null, so the position kept by releasePlayer is saved instead.
        outState.putLong(POSITION, player?.currentPosition ?: startPosition)
    }

    override fun onDestroyView() {
        playerView = null
        progressBar = null
        super.onDestroyView()
    }

    private fun initializePlayer() {
        // onStart may run again while a player exists; this keeps a second one from being built.
        if (player != null) return
        val args = arguments ?: return
        // Without arguments or a url no player is built, and only the layout shows.
        val url = args.getString(VIDEO_URL) ?: return
        val newPlayer = ExoPlayer.Builder(requireContext())
            .setMediaSourceFactory(DefaultMediaSourceFactory(buildDataSourceFactory()))
            .build()
        newPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // READY, ENDED and IDLE all hide the bar.
                progressBar?.visibility = if (playbackState == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
            }

            override fun onPlayerError(error: PlaybackException) {
                Log.w(TAG, "onPlayerError() url: $url", error)
                progressBar?.visibility = View.GONE
            }
        })
        // The url is passed through HttpClientFactory.serverUrl before it becomes the media item.
        newPlayer.setMediaItem(MediaItem.fromUri(HttpClientFactory.serverUrl(url)))
        // The seek is made before prepare, so a player stopped at 42000 ms starts again there.
        newPlayer.seekTo(startPosition)
        // A missing flag reads as false, so the video plays as soon as it is ready.
        newPlayer.playWhenReady = !args.getBoolean(IS_PREVIEW, false)
        newPlayer.prepare()
        playerView?.player = newPlayer
        player = newPlayer
    }

    private fun releasePlayer() {
        player?.let {
            // The position is read before release, while the player can still report it.
            startPosition = it.currentPosition
            playerView?.player = null
            it.release()
        }
        player = null
    }
}
