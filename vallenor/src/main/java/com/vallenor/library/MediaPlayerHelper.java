package com.vallenor.library;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the podcast player. The player state (playing, paused or stopped) is shared by all
 * helpers of the process; each connected helper's listener is told of every state change.
 */
public class MediaPlayerHelper {

    /**
     * Receives the player's metadata and playback state.
     */
    public interface MediaPlayerListener {
        /**
         * Called once the helper is connected to the player, before the first state update.
         */
        void onConnect();

        void updateMetadata(MediaMetadataCompat metadata);

        void updatePlaybackState(PlaybackStateCompat state);
    }

    private static final Object LOCK = new Object();
    private static final List<MediaPlayerHelper> connected = new ArrayList<>();
    private static int playerState = PlaybackStateCompat.STATE_NONE;
    @Nullable
    private static MediaMetadataCompat metadata;

    private final MediaPlayerListener listener;
    @Nullable
    private WeakReference<Activity> activityRef;

    public MediaPlayerHelper(@Nullable Activity activity, @NonNull MediaPlayerListener listener) {
        this.listener = listener;
        setCurrentActivity(activity);
    }

    public void setCurrentActivity(@Nullable Activity activity) {
        this.activityRef = activity != null ? new WeakReference<>(activity) : null;
    }

    @Nullable
    public Activity getCurrentActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Starts receiving the player state; the listener is told the current state at once.
     */
    public void connectToService() {
        synchronized (LOCK) {
            if (!connected.contains(this)) {
                connected.add(this);
            }
        }
        listener.onConnect();
        listener.updateMetadata(metadata);
        listener.updatePlaybackState(buildState(playerState));
    }

    /**
     * Stops receiving the player state.
     */
    public void disconnectFromSever() {
        synchronized (LOCK) {
            connected.remove(this);
        }
    }

    public boolean isPlaying() {
        return playerState == PlaybackStateCompat.STATE_PLAYING;
    }

    public boolean isPaused() {
        return playerState == PlaybackStateCompat.STATE_PAUSED;
    }

    /**
     * Resumes a paused player.
     *
     * @return false when there was nothing paused to resume (for example, it was already playing)
     */
    public boolean play() {
        if (playerState != PlaybackStateCompat.STATE_PAUSED) {
            return false;
        }
        setState(PlaybackStateCompat.STATE_PLAYING);
        return true;
    }

    /**
     * Pauses a playing player.
     */
    public void pause() {
        if (playerState == PlaybackStateCompat.STATE_PLAYING) {
            setState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    /**
     * @return true while something is playing or paused
     */
    public static boolean isPlayerActive() {
        return playerState == PlaybackStateCompat.STATE_PLAYING || playerState == PlaybackStateCompat.STATE_PAUSED;
    }

    /**
     * Starts playing the item described by the metadata.
     */
    public static void startPlayer(@Nullable MediaMetadataCompat newMetadata) {
        metadata = newMetadata;
        List<MediaPlayerHelper> helpers;
        synchronized (LOCK) {
            helpers = new ArrayList<>(connected);
        }
        for (MediaPlayerHelper helper : helpers) {
            helper.listener.updateMetadata(newMetadata);
        }
        setState(PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Stops the player and forgets its item.
     */
    public static void stopPlayer() {
        metadata = null;
        setState(PlaybackStateCompat.STATE_STOPPED);
    }

    private static void setState(int state) {
        playerState = state;
        PlaybackStateCompat playbackState = buildState(state);
        List<MediaPlayerHelper> helpers;
        synchronized (LOCK) {
            helpers = new ArrayList<>(connected);
        }
        for (MediaPlayerHelper helper : helpers) {
            helper.listener.updatePlaybackState(playbackState);
        }
    }

    private static PlaybackStateCompat buildState(int state) {
        return new PlaybackStateCompat.Builder()
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f, SystemClock.elapsedRealtime())
                .build();
    }
}
