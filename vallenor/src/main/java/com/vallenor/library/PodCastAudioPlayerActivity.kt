/*
 * Drives the podcast player screen. It shows the title and cover from the launching intent, then
 * hands play, pause and speed to a MediaPlayerHelper. The helper connects in onStart and
 * disconnects in onStop, and it calls back into updateMetadata and updatePlaybackState to refresh
 * the title and the play icon. The chosen speed is stored in the settings, and every later read
 * goes through currentRate.
 */
package com.vallenor.library

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide

/**
 * Player screen of a podcast: title, cover, play/pause and the playback speed. The speed chosen is
 * kept in the application settings under [XTRA_SPEED] and given to the playback service at once.
 */
class PodCastAudioPlayerActivity : LibAbstractActivity<LibApplication>(), MediaPlayerHelper.MediaPlayerListener {

    /**
     * Playback speeds offered, in the order the speed button cycles through them.
     */
    enum class RATE(val playSpeed: Float, val label: String) {
        RATE_1x(1f, "1x"),
        RATE_1_25x(1.25f, "1.25x"),
        RATE_1_5x(1.5f, "1.5x"),
        RATE_2x(2f, "2x"),
        RATE_0_75x(0.75f, "0.75x");

        /**
         * Wraps around by ordinal: RATE_0_75x has ordinal 4, so (4 + 1) % 5 = 0 gives RATE_1x
         * again.
         */
        fun next(): RATE = values()[(ordinal + 1) % values().size]

        companion object {
            /**
             * Matches by exact float equality. A stored speed that equals none of the entries,
             * such as 1.1, falls back to RATE_1x.
             */
            @JvmStatic
            fun fromSpeed(speed: Float): RATE = values().firstOrNull { it.playSpeed == speed } ?: RATE_1x
        }
    }

    private lateinit var mediaPlayerHelper: MediaPlayerHelper
    private var playButton: ImageButton? = null
    private var speedButton: Button? = null

    /**
     * The base class setup runs through initActivity rather than a direct super.onCreate call, so
     * the missing-super-call lint check is silenced.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.initActivity(savedInstanceState, true)
        setContentView(R.layout.activity_podcast_audio_player)
        setUpIndicator()

        val title = intent.getStringExtra(XTRA_TITLE)
        setTitle(title)
        findViewById<TextView>(R.id.title).text = title
        val imageUrl = intent.getStringExtra(XTRA_IMAGE_URL)
        // A missing or blank URL leaves the image view as the layout defines it.
        if (!imageUrl.isNullOrBlank()) {
            Glide.with(this).load(imageUrl).into(findViewById<ImageView>(R.id.image))
        }

        // Must be set here, before onStart calls connectToService, or the lateinit access throws.
        mediaPlayerHelper = MediaPlayerHelper(this, this)

        playButton = findViewById(R.id.play_button)
        playButton!!.setOnClickListener {
            // One button serves both actions: pause() is called only when play() returns false.
            if (!mediaPlayerHelper.play()) {
                mediaPlayerHelper.pause()
            }
        }

        speedButton = findViewById(R.id.speed_button)
        showRate(currentRate())
        speedButton!!.setOnClickListener {
            // The next speed comes from the stored setting, not from the button text. A stored 2.0
            // gives RATE_2x, and the next one is RATE_0_75x.
            val rate = currentRate().next()
            // apply() updates the in-memory settings at once, so the next currentRate call already
            // sees the new speed.
            application.getSettings().edit().putFloat(XTRA_SPEED, rate.playSpeed).apply()
            mediaPlayerHelper.setSpeed(rate.playSpeed)
            showRate(rate)
        }
    }

    /**
     * With no stored speed, the default of 1.0 resolves to RATE_1x.
     */
    private fun currentRate(): RATE =
        RATE.fromSpeed(application.getSettings().getFloat(XTRA_SPEED, RATE.RATE_1x.playSpeed))

    private fun showRate(rate: RATE) {
        speedButton?.text = rate.label
    }

    override fun onStart() {
        super.onStart()
        mediaPlayerHelper.connectToService()
    }

    override fun onStop() {
        // Paired with connectToService in onStart, so the service is connected only while the
        // screen is visible.
        mediaPlayerHelper.disconnectFromSever()
        super.onStop()
    }

    override fun shouldDisplayHomeUp(): Boolean = true

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onConnect() {
    }

    override fun updateMetadata(metadata: MediaMetadataCompat?) {
        // Null metadata or a missing title keeps the title taken from the intent.
        val title = metadata?.getString(MediaMetadataCompat.METADATA_KEY_TITLE) ?: return
        findViewById<TextView>(R.id.title).text = title
    }

    override fun updatePlaybackState(state: PlaybackStateCompat?) {
        // The icon follows the helper's isPlaying; the state argument is not read, and it may be
        // null.
        playButton?.setImageResource(if (mediaPlayerHelper.isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
    }

    companion object {
        /**
         * Used as a settings key, while XTRA_TITLE and XTRA_IMAGE_URL are intent extras.
         */
        const val XTRA_SPEED = "com.vallenor.library.PodCastAudioPlayerActivity.XTRA_SPEED"
        const val XTRA_TITLE = "com.vallenor.library.PodCastAudioPlayerActivity.XTRA_TITLE"
        const val XTRA_IMAGE_URL = "com.vallenor.library.PodCastAudioPlayerActivity.XTRA_IMAGE_URL"
    }
}
