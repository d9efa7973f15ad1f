package com.vallenor.library;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.vallenor.library.media.PodCastPlayerService;
import com.vallenor.library.model.PodCast;
import com.vallenor.library.viewmodel.PlayingPodcastViewModel;

import java.lang.ref.WeakReference;

/**
 * Client of the podcast playback service (PodCastPlayerService). While connected, its listener is
 * told what the service plays (metadata) and how (playback state), at once and on every change;
 * play and pause send the service its commands.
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

    private final MediaPlayerListener listener;
    @Nullable
    private WeakReference<Activity> activityRef;
    /**
     * bound means bindService succeeded and unbindService has not been called. connected means the
     * observers are registered.
     */
    private boolean bound;
    private boolean connected;

    /**
     * The observers are fields so removeObserver gets the very instances that were registered.
     */
    private final Observer<MediaMetadataCompat> metadataObserver = new Observer<MediaMetadataCompat>() {
        @Override
        public void onChanged(MediaMetadataCompat metadata) {
            listener.updateMetadata(metadata);
        }
    };

    private final Observer<PlaybackStateCompat> stateObserver = new Observer<PlaybackStateCompat>() {
        @Override
        public void onChanged(PlaybackStateCompat state) {
            listener.updatePlaybackState(state);
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A connection arriving after disconnectFromSever is ignored, and observers are never
            // registered twice. After onServiceDisconnected, connected is false, so a reconnect
            // registers them again.
            if (!bound || connected) {
                return;
            }
            connected = true;
            // onConnect comes before observing, so the listener always hears it before the first
            // update.
            listener.onConnect();
            // observing delivers the current values at once
            state().getMetadata().observeForever(metadataObserver);
            state().getPlaybackState().observeForever(stateObserver);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            stopObserving();
        }
    };

    public MediaPlayerHelper(@Nullable Activity activity, @NonNull MediaPlayerListener listener) {
        this.listener = listener;
        setCurrentActivity(activity);
    }

    public void setCurrentActivity(@Nullable Activity activity) {
        // A weak reference, so the helper does not keep the activity alive.
        this.activityRef = activity != null ? new WeakReference<>(activity) : null;
    }

    @Nullable
    public Activity getCurrentActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Binding and unbinding go through the application context, so both use the same context and
     * the binding does not follow an activity's lifetime.
     */
    private static Context context() {
        return LibApplication.getInstance();
    }

    private static PlayingPodcastViewModel state() {
        return LibApplication.getInstance().getPlayingPodcastViewModel();
    }

    /**
     * Binds to the playback service; once connected the listener is told the current state. A
     * helper already connected is told the current state again.
     */
    public void connectToService() {
        if (connected) {
            // Either value may be null when nothing has played yet.
            listener.updateMetadata(state().getMetadata().getValue());
            listener.updatePlaybackState(state().getPlaybackState().getValue());
            return;
        }
        if (!bound) {
            // Records bindService's result. When it is false no connection comes, and the next
            // call tries again.
            bound = context().bindService(new Intent(context(), PodCastPlayerService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Stops receiving the player state and unbinds from the service.
     */
    public void disconnectFromSever() {
        // Observers are removed before unbinding, whether or not the service ever connected.
        stopObserving();
        if (bound) {
            // bound is cleared before unbinding, so a late onServiceConnected is ignored.
            bound = false;
            context().unbindService(connection);
        }
    }

    private void stopObserving() {
        if (connected) {
            connected = false;
            state().getMetadata().removeObserver(metadataObserver);
            state().getPlaybackState().removeObserver(stateObserver);
        }
    }

    public boolean isPlaying() {
        return state().isPlaying();
    }

    public boolean isPaused() {
        return state().isPaused();
    }

    /**
     * Resumes a paused podcast, or plays again the podcast that played to its end.
     *
     * @return false when there was nothing to play (for example, it was already playing)
     */
    public boolean play() {
        PlayingPodcastViewModel state = state();
        if (state.isPaused()) {
            // Resumes at the current speed.
            PodCastPlayerService.send(context(), PodCastPlayerService.ACTION_RESUME, null, currentSpeed());
            return true;
        }
        // Neither paused nor playing but metadata still held: that podcast is started again.
        if (!state.isPlaying() && state.getMetadata().getValue() != null) {
            startPlayer(state.getMetadata().getValue());
            return true;
        }
        return false;
    }

    /**
     * Pauses a playing podcast.
     */
    public void pause() {
        if (state().isPlaying()) {
            PodCastPlayerService.send(context(), PodCastPlayerService.ACTION_PAUSE, null, currentSpeed());
        }
    }

    /**
     * Plays the podcast at this speed from now on.
     */
    public void setSpeed(float speed) {
        PodCastPlayerService.send(context(), PodCastPlayerService.ACTION_SPEED, null, speed);
    }

    private static float currentSpeed() {
        PlaybackStateCompat playbackState = state().getPlaybackState().getValue();
        // Before any playback state exists, 1x speed is used.
        return playbackState != null ? playbackState.getPlaybackSpeed() : PodCastAudioPlayerActivity.RATE.RATE_1x.getPlaySpeed();
    }

    /**
     * @return true while something is playing or paused
     */
    public static boolean isPlayerActive() {
        return state().isActive();
    }

    /**
     * Starts playing the podcast described by the metadata (its media uri is the audio).
     */
    public static void startPlayer(@Nullable MediaMetadataCompat newMetadata) {
        startPlayer(newMetadata, null);
    }

    /**
     * Starts playing the podcast: its downloaded file if it has one, its play status kept in its row.
     */
    public static void startPlayer(@Nullable MediaMetadataCompat newMetadata, @Nullable PodCast podCast) {
        // The current speed is passed on so a new podcast plays at the speed of the previous one.
        PodCastPlayerService.send(context(), PodCastPlayerService.ACTION_PLAY, newMetadata, currentSpeed(), podCast);
    }

    /**
     * Stops the player and forgets its podcast.
     */
    public static void stopPlayer() {
        PodCastPlayerService.send(context(), PodCastPlayerService.ACTION_STOP, null, currentSpeed());
    }
}
