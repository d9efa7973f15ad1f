package com.vallenor.library.viewmodel

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.vallenor.library.LibApplication

/**
 * Application-wide state of the podcast player, created once by LibApplication: the podcast it
 * plays (its metadata) and how (the playback state). The playback service writes it; the player
 * screens and the mini-player bar of each activity read it.
 */
class PlayingPodcastViewModel(application: LibApplication) : AndroidViewModel(application) {

    private val _metadata = MutableLiveData<MediaMetadataCompat?>()
    val metadata: LiveData<MediaMetadataCompat?> get() = _metadata

    private val _playbackState = MutableLiveData<PlaybackStateCompat?>()
    val playbackState: LiveData<PlaybackStateCompat?> get() = _playbackState

    /**
     * No state yet counts as STATE_NONE, so isPlaying, isPaused and isActive are all false.
     */
    private val state: Int
        get() = _playbackState.value?.state ?: PlaybackStateCompat.STATE_NONE

    /** Playing, or about to once the audio is buffered. */
    val isPlaying: Boolean
        get() = state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING

    val isPaused: Boolean
        get() = state == PlaybackStateCompat.STATE_PAUSED

    /** Something is playing or paused: the mini-player bar shows it. */
    val isActive: Boolean
        get() = isPlaying || isPaused

    /** Called on the main thread by the playback service. */
    fun setPlaying(metadata: MediaMetadataCompat?, playbackState: PlaybackStateCompat) {
        // Metadata is set only when it differs, so its observers are not woken by every
        // playback-state update.
        if (_metadata.value != metadata) _metadata.value = metadata
        // setValue, not postValue: this must run on the main thread, and observers see the new
        // state at once.
        _playbackState.value = playbackState
    }
}
