package com.vallenor.library.media;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.vallenor.library.LibApplication;
import com.tonyodev.fetch2.Status;
import com.vallenor.library.PodCastAudioPlayerActivity;
import com.vallenor.library.R;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.downloadManager.db.DownloadItem;
import com.vallenor.library.downloadManager.db.DownloadItemDao;
import com.vallenor.library.model.PodCast;
import com.vallenor.library.repository.HttpClientFactory;
import com.vallenor.library.util.NotificationUtils;
import com.vallenor.library.viewmodel.PlayingPodcastViewModel;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays the podcast audio with the platform MediaPlayer. It takes its commands as started-service
 * intents (ACTION_PLAY with the podcast's metadata, ACTION_PAUSE, ACTION_RESUME, ACTION_SPEED,
 * ACTION_STOP) and publishes what it plays, and how, in the application's PlayingPodcastViewModel.
 * Clients (MediaPlayerHelper) bind to it while they show the player state. A podcast sent with its
 * PodCast plays its completed download, if any, and has its play state and progress written to its
 * DownloadItem row (DownloadManager.updatePlayStatus) on play, pause, stop and end, and while it plays.
 * While it plays (or loads) it is a foreground service with a notification of the podcast on the app's
 * media channel (NotificationUtils.MEDIA_CHANNEL).
 */
public class PodCastPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = PodCastPlayerService.class.getSimpleName();

    public static final String ACTION_PLAY = "com.vallenor.library.media.PodCastPlayerService.PLAY";
    public static final String ACTION_PAUSE = "com.vallenor.library.media.PodCastPlayerService.PAUSE";
    public static final String ACTION_RESUME = "com.vallenor.library.media.PodCastPlayerService.RESUME";
    public static final String ACTION_SPEED = "com.vallenor.library.media.PodCastPlayerService.SPEED";
    public static final String ACTION_STOP = "com.vallenor.library.media.PodCastPlayerService.STOP";
    public static final String XTRA_METADATA = "com.vallenor.library.media.PodCastPlayerService.XTRA_METADATA";
    public static final String XTRA_SPEED = "com.vallenor.library.media.PodCastPlayerService.XTRA_SPEED";
    public static final String XTRA_PODCAST = "com.vallenor.library.media.PodCastPlayerService.XTRA_PODCAST";
    /** How often the progress of a playing podcast is written. */
    private static final long PROGRESS_INTERVAL_MS = 10_000;
    /**
     * One notification, replaced in place by each startForeground call.
     */
    private static final int NOTIFICATION_ID = 1;

    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SET_PLAYBACK_SPEED;

    /** The binder clients get; it only tells them the service is there. */
    public class PlayerBinder extends Binder {
        public PodCastPlayerService getService() {
            return PodCastPlayerService.this;
        }
    }

    private final IBinder binder = new PlayerBinder();

    @Nullable
    private MediaPlayer player;
    private boolean prepared;
    /** A pause asked for while the player was still preparing: it stays paused once prepared. */
    private boolean pauseWhenPrepared;
    private float speed = PodCastAudioPlayerActivity.RATE.RATE_1x.getPlaySpeed();
    /** The podcast playing, whose row gets the play status; null when it came without one. */
    @Nullable
    private PodCast podCast;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Writes at once, then again every PROGRESS_INTERVAL_MS until removed by pause or release.
     */
    private final Runnable progressWriter = new Runnable() {
        @Override
        public void run() {
            writePlayStatus(true);
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    /** Sends a command to the service (starting it if it does not run). */
    public static void send(Context context, String action, @Nullable MediaMetadataCompat metadata, float speed) {
        send(context, action, metadata, speed, null);
    }

    /** Sends a command to the service; a play command with the podcast also keeps its play status. */
    public static void send(Context context, String action, @Nullable MediaMetadataCompat metadata, float speed,
                            @Nullable PodCast podCast) {
        Intent intent = new Intent(context, PodCastPlayerService.class).setAction(action);
        if (metadata != null) {
            intent.putExtra(XTRA_METADATA, metadata);
        }
        if (podCast != null) {
            intent.putExtra(XTRA_PODCAST, podCast);
        }
        intent.putExtra(XTRA_SPEED, speed);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            // A missing extra comes as null; without metadata the play publishes STATE_NONE.
            play(intent.getParcelableExtra(XTRA_METADATA), intent.getParcelableExtra(XTRA_PODCAST));
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_RESUME.equals(action)) {
            resume();
        } else if (ACTION_SPEED.equals(action)) {
            // Without the extra, the current speed is kept.
            setSpeed(intent.getFloatExtra(XTRA_SPEED, speed));
        } else if (ACTION_STOP.equals(action)) {
            stop();
        }
        // Not restarted after the system kills it; the command in progress is lost.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    private PlayingPodcastViewModel state() {
        return ((LibApplication) getApplication()).getPlayingPodcastViewModel();
    }

    /**
     * Plays the audio the metadata names (its media uri; its downloaded file if it has one), at the speed chosen
     * in the settings. Played again without a podcast, the same audio keeps the one it had.
     */
    private void play(@Nullable MediaMetadataCompat metadata, @Nullable PodCast newPodCast) {
        // The previous player and its progress writer go first, so only one player ever exists.
        release();
        String uri = metadata != null ? metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI) : null;
        // Example: the same uri without a podcast keeps the one it had. A different uri without a
        // podcast clears it, so the old row is not written.
        if (newPodCast != null || podCast != null && !podCast.getAudioURL().equals(uri)) {
            podCast = newPodCast;
        }
        // Publishing no metadata also takes the service out of the foreground.
        if (uri == null) {
            publish(null, PlaybackStateCompat.STATE_NONE);
            return;
        }
        // The settings' speed replaces any speed set by an earlier ACTION_SPEED.
        speed = ((LibApplication) getApplication()).getSettings()
                .getFloat(PodCastAudioPlayerActivity.XTRA_SPEED, PodCastAudioPlayerActivity.RATE.RATE_1x.getPlaySpeed());
        MediaPlayer newPlayer = new MediaPlayer();
        newPlayer.setOnPreparedListener(this);
        newPlayer.setOnCompletionListener(this);
        newPlayer.setOnErrorListener(this);
        // Set before preparing, so the callbacks below accept only this player.
        player = newPlayer;
        // Buffering with metadata puts the service in the foreground while it loads.
        publish(metadata, PlaybackStateCompat.STATE_BUFFERING);
        try {
            DownloadItem downloaded = downloaded(uri);
            newPlayer.setDataSource(downloaded != null ? downloaded.getLocalFile().getAbsolutePath() : HttpClientFactory.serverUrl(uri));
            newPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "play() cannot play " + uri, e);
            release();
            publish(metadata, PlaybackStateCompat.STATE_ERROR);
        }
    }

    /**
     * The audio's completed download (its row, with the file there), or null. Read on a worker, as Room
     * demands, before the player gets its source.
     */
    @Nullable
    private DownloadItem downloaded(String uri) {
        DownloadItemDao dao = ((LibApplication) getApplication()).getDatabase().downloadableItemDao();
        // The caller waits for the query. A failure or interruption counts as no download, and the
        // audio is streamed.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            DownloadItem item = worker.submit(() -> dao.getByUrl(uri)).get();
            // Only a completed download whose file is still on disk is played locally.
            return item != null && item.getDownloadStatus() == Status.COMPLETED.getValue() && item.getLocalFile().exists() ? item : null;
        } catch (Exception e) {
            Log.w(TAG, "downloaded() " + uri, e);
            return null;
        } finally {
            worker.shutdown();
        }
    }

    /** Writes the podcast's play state, duration and position to its row (created if it has none). */
    private void writePlayStatus(boolean playing) {
        // With no podcast, or no area for its id, nothing is written.
        AbstractArea area = podCast != null ? podCast.getChurch().getAreaById(podCast.getAreaId()) : null;
        // An unprepared player has no valid duration or position, so nothing is written then.
        if (area != null && player != null && prepared) {
            ((LibApplication) getApplication()).getDownloadManager().updatePlayStatus(null, podCast, area, playing,
                    player.getDuration(), player.getCurrentPosition());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Callbacks from a player released by a later play are ignored.
        if (mp != player) {
            return;
        }
        prepared = true;
        if (pauseWhenPrepared) {
            pauseWhenPrepared = false;
            publish(state().getMetadata().getValue(), PlaybackStateCompat.STATE_PAUSED);
        } else {
            start();
        }
    }

    private void start() {
        player.start();
        // Set after start, since setting the speed on a paused player would start it.
        applySpeed();
        publish(state().getMetadata().getValue(), PlaybackStateCompat.STATE_PLAYING);
        // Removed first, so exactly one progress loop runs. run() writes now and then schedules
        // the next write.
        handler.removeCallbacks(progressWriter);
        progressWriter.run();
    }

    private void pause() {
        if (player == null) {
            return;
        }
        // Before prepared there is nothing to pause yet; onPrepared reads the flag instead of
        // starting.
        if (!prepared) {
            pauseWhenPrepared = true;
            publish(state().getMetadata().getValue(), PlaybackStateCompat.STATE_PAUSED);
        } else if (player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(progressWriter);
            writePlayStatus(false);
            publish(state().getMetadata().getValue(), PlaybackStateCompat.STATE_PAUSED);
        }
    }

    private void resume() {
        if (player == null) {
            return;
        }
        // Cancels a pending pause. The state stays buffering until onPrepared starts playing.
        if (!prepared) {
            pauseWhenPrepared = false;
            publish(state().getMetadata().getValue(), PlaybackStateCompat.STATE_BUFFERING);
        } else if (!player.isPlaying()) {
            start();
        }
    }

    private void setSpeed(float newSpeed) {
        speed = newSpeed;
        PlaybackStateCompat current = state().getPlaybackState().getValue();
        // A paused or unprepared player only keeps the speed; start() applies it.
        if (player != null && prepared && player.isPlaying()) {
            applySpeed();
        }
        // Republishes the current state with the new speed; with no state published yet, nothing
        // is sent.
        if (current != null) {
            publish(state().getMetadata().getValue(), current.getState());
        }
    }

    /**
     * Gives the player the speed; only while it plays, as a speed set on a paused player starts it.
     */
    private void applySpeed() {
        try {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (RuntimeException e) {
            Log.w(TAG, "applySpeed() speed " + speed, e);
        }
    }

    private void stop() {
        // Written before release, because writePlayStatus needs the prepared player.
        writePlayStatus(false);
        release();
        publish(null, PlaybackStateCompat.STATE_STOPPED);
        stopSelf();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        // Read before release so it can be published again with the stopped state.
        MediaMetadataCompat metadata = state().getMetadata().getValue();
        writePlayStatus(false);
        release();
        // the podcast stays the player's item, so its play button plays it again
        publish(metadata, PlaybackStateCompat.STATE_STOPPED);
        stopSelf();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w(TAG, "onError() what: " + what + ", extra: " + extra);
        if (mp == player) {
            MediaMetadataCompat metadata = state().getMetadata().getValue();
            release();
            publish(metadata, PlaybackStateCompat.STATE_ERROR);
        }
        // True marks the error as handled, so onCompletion is not called after it.
        return true;
    }

    private void release() {
        handler.removeCallbacks(progressWriter);
        if (player != null) {
            player.release();
            player = null;
        }
        // Reset so the next player starts unprepared, with no pause pending.
        prepared = false;
        pauseWhenPrepared = false;
    }

    private void publish(@Nullable MediaMetadataCompat metadata, int playbackState) {
        // Without a prepared player the position is unknown rather than 0.
        long position = player != null && prepared ? player.getCurrentPosition() : PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        state().setPlaying(metadata, new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(playbackState, position, speed, SystemClock.elapsedRealtime())
                .build());
        updateNotification(metadata, playbackState);
    }

    /** In the foreground with the podcast's notification while it plays or loads; else without it. */
    private void updateNotification(@Nullable MediaMetadataCompat metadata, int playbackState) {
        // Only playing or loading with metadata keeps the service in the foreground. Every other
        // state removes the notification.
        if (metadata != null && (playbackState == PlaybackStateCompat.STATE_PLAYING
                || playbackState == PlaybackStateCompat.STATE_BUFFERING)) {
            Notification notification = new NotificationCompat.Builder(this, NotificationUtils.MEDIA_CHANNEL)
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setContentTitle(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                    .setContentText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                    .setOngoing(true)
                    .build();
            ServiceCompat.startForeground(this, NOTIFICATION_ID, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        }
    }
}
