/*
 * Shows a video full screen in a single container fragment chosen from the URL extra. A missing
 * URL closes the screen, and the fragment is added only on first creation. Subclasses may override
 * createPlayerFragment to pick another player.
 */
package com.vallenor.library

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import com.vallenor.library.media.ExoPlayerFragment
import com.vallenor.library.media.HTML5VideoFragment
import com.vallenor.library.media.Media
import com.vallenor.library.media.YoutubeFragment

/**
 * Full-screen video player. The URL (extra [XTRA_VIDEO_URL]) decides the player: YouTube, an HTML5
 * embed (Vimeo, Facebook) or ExoPlayer for plain video files and streams.
 */
open class VideoPlayerActivity : LibAbstractActivity<LibApplication>() {

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.initActivity(savedInstanceState, false)
        setContentView(R.layout.activity_video_player)
        setImmersiveMode(true)

        val url = intent.getStringExtra(XTRA_VIDEO_URL)
        // A null or blank URL ends the activity before any fragment is created.
        if (url.isNullOrBlank()) {
            Log.w(TAG, "onCreate() no video url")
            finish()
            return
        }
        // After a recreation the fragment manager restores the existing player, so replacing it
        // again would restart playback.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.video_player_container, createPlayerFragment(url))
                .commit()
        }
    }

    /**
     * Creates the player fragment for the URL.
     */
    protected open fun createPlayerFragment(url: String): Fragment = when {
        // The checks run in order: YouTube first, then HTML5 embeds, and any other URL goes to
        // ExoPlayer.
        Media.isYoutubeVideo(url) -> YoutubeFragment.newInstance(Media.getYoutubeId(url), true)
        Media.isHTML5Video(url) -> HTML5VideoFragment.newInstance(url, 0, false)
        else -> ExoPlayerFragment.newInstance(url, false)
    }

    companion object {
        private val TAG = VideoPlayerActivity::class.java.simpleName
        private const val DEBUG = false

        const val XTRA_VIDEO_URL = "com.vallenor.library.VideoPlayerActivity.XTRA_VIDEO_URL"
    }
}
