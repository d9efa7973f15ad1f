/*
 * Plays the chosen sermon's audio in the background with one static MediaPlayer that the activity
 * and the static helpers also use. onCreate takes wake and Wi-Fi locks, resets the player,
 * registers pause, rewind and fast-forward receivers, sets a downloaded file or the remote audio
 * as source, and starts a one-second tick; onStartCommand then prepares, starts and posts the
 * media notification. State is shared through static MainActivity fields, which the tick and
 * receivers write and the UPDATE_MUSIC_TIMES broadcast prompts the activity to read. onDestroy
 * ends the tick and releases the Wi-Fi lock.
 */
package com.brilerex.revivechurch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import java.io.File;

public class MediaPlayerService extends Service implements
        MediaPlayer.OnBufferingUpdateListener {

    /**
     * Decoded from the app icon drawable in onCreate and onStartCommand, and used as the
     * notification large icon and the session album art.
     */
    public Bitmap artwork;

    /**
     * Broadcast actions sent by the notification buttons; onCreate registers receivers for pause,
     * rewind and fast forward using the same literal strings.
     */
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_REWIND = "action_rewind";
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_FAST_FORWARD = "action_fast_foward";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_STOP = "action_stop";
    public static final String BROADCAST_PLAYBACK = "broadcast_playback";
    /**
     * Channel id shared by createChannel and every notification builder in this class.
     */
    private static final String CHANNEL_ID = "media_playback_channel";

    /**
     * Gate for the onEverySecond loop: set in onCreate and cleared in onDestroy, after which a
     * pending tick returns without rescheduling.
     */
    boolean timerCreated;
    boolean buffering;
    /**
     * One buffer shared by every getTimeString call and cleared at the start of each.
     */
    static StringBuffer buf;

    /**
     * progressInt counts ticks since the last onCreate; playingIteration is reset to zero before
     * each fresh start in onStartCommand.
     */
    int progressInt = 0;
    int playingIteration = 0;

    /** Held from creation while the service plays, released in onDestroy. */
    WifiManager.WifiLock wifiLock;

    /**
     * Static so the static scrub, jumpTo and finishScrub helpers and other classes reach the same
     * player; it outlives each service instance, which is why onCreate resets it before setting a
     * new source.
     */
    public static MediaPlayer player = new MediaPlayer();

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service is only started.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onCreate() {
        // Any exception in this block is swallowed, so a failure part way skips every later step
        // here, including the remaining receivers, the data source and the tick.
        try {
            PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MediaPlayerServicePowerManager");
            // A partial wake lock with a 5000 ms timeout keeps the CPU awake for up to five
            // seconds while setup runs, then releases itself.
            wakeLock.acquire(5000);

            // Chooses the high-performance Wi-Fi mode on Honeycomb MR1 and later and the plain
            // full mode on older systems.
            int wifiLockType = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1 ? WifiManager.WIFI_MODE_FULL_HIGH_PERF : WifiManager.WIFI_MODE_FULL;
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(wifiLockType, "MediaPlayerServiceWifi");
            wifiLock.acquire();

            // Each creation bumps the iteration count and starts the one-second timer below.
            MainActivity.playingMusic = true;
            MainActivity.mediaPlayerIteration++;
            timerCreated = true;
            progressInt = 0;

            // The player may be stopped, which takes no new data source; the same song resumes at
            // the paused position in onStartCommand.
            player.reset();

            // Routes output to the music stream so the media volume controls apply.
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // These filters match the values of ACTION_PAUSE, ACTION_REWIND and
            // ACTION_FAST_FORWARD, so the notification's PendingIntents reach the receivers
            // declared below.
            IntentFilter filterPause = new IntentFilter("action_pause");
            registerReceiver(broadcastPause, filterPause);

            IntentFilter filterRewind = new IntentFilter("action_rewind");
            registerReceiver(broadcastRewind, filterRewind);

            IntentFilter filterFastForward = new IntentFilter("action_fast_foward");
            registerReceiver(broadcastFastForward, filterFastForward);

            // The name is the sermon date with spaces turned into underscores plus revive.mp3; for
            // example "Easter Sunday" gives Easter_Sundayrevive.mp3 in the public Downloads
            // folder.
            String localFileName = MainActivity.chosenSermonDate.replace(" ", "_") + "revive.mp3";
            File localPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), localFileName);

            Log.v("Here", "Here it is path when looking playing: " + Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());

            // With no downloaded copy the player streams from the chosen sermon's audio address;
            // otherwise it plays the local file.
            if (!localPath.isFile()) {
                player.setDataSource(MainActivity.chosenSermonAudio);
            } else {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), localFileName);

                Log.v("Here", "Here it is path when looking playing: " + Environment.getExternalStoragePublicDirectory
                        (Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());

                Uri photoUri = null;
                try {
                    // The local file is opened through a content URI from the FileProvider with
                    // this authority; if that fails the error is logged and photoUri stays null.
                    photoUri = FileProvider.getUriForFile(getBaseContext(), "com.brilerex.revivechurch.provider", file);
                } catch (Exception e) {
                    Log.e("Play mp3", "Play mp3 exceptions: " + e.getMessage());
                }
                player.setDataSource(getBaseContext(), photoUri);
            }

            // The Handler binds to the looper of the thread running onCreate, the main thread for
            // a service, so each tick runs there.
            final Handler handler = new Handler();

            // Each service starts its own timer; onEverySecond stops once this service is destroyed.
            handler.postDelayed(onEverySecond, 1000);

        } catch (Exception e) {

        }

        artwork = BitmapFactory.decodeResource(getResources(), R.drawable.android_icon);

        // The nested checks reduce to API 26 and up, where notifications need a channel.
        if (Build.VERSION.SDK_INT >= 21) {
            if (Build.VERSION.SDK_INT >= 26) {
                createChannel();
            }
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("pause", true);  //Optional parameter
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A service started with startForegroundService must call startForeground soon, so an
        // empty placeholder notification with id 1 is posted here; startMediaNotification later
        // replaces it using the same id.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "media_playback_channel";
            CharSequence name = "Media playback";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("")
                    .setContentText("");
            Notification notification = mBuilder.build();
            startForeground(1, notification);
        }
    }

    /**
     * Maps a button number to a broadcast PendingIntent: 0 play, 1 pause, 2 fast forward, 3
     * rewind, any other number null. The number doubles as the request code, so the four
     * PendingIntents stay distinct instead of one overwriting another.
     */
    private PendingIntent playbackAction(int actionNumber) {
        Log.v("Get here", "Getting to intent with action numner: " + actionNumber);
        switch (actionNumber) {
            case 0:
                // Play
                Log.v("Play", "Play lock button pressed");
                Intent broadCastPlayback = new Intent(BROADCAST_PLAYBACK);
                // setAction replaces the action given in the constructor, so this intent carries
                // ACTION_PLAY.
                broadCastPlayback.setAction(ACTION_PLAY);
                return PendingIntent.getBroadcast(this, actionNumber, broadCastPlayback, 0);
            case 1:
                // Pause
                Log.v("Pause", "Pause lock button pressed");
                Intent broadCastPause = new Intent(ACTION_PAUSE);
                return PendingIntent.getBroadcast(this, actionNumber, broadCastPause, 0);
            case 2:
                // Fast forward
                Log.v("Forward", "Fast Forward lock button pressed");
                Intent broadCastForward = new Intent(ACTION_FAST_FORWARD);
                return PendingIntent.getBroadcast(this, actionNumber, broadCastForward, 0);
            case 3:
                // Rewind
                Log.v("Rewind", "Rewind lock button pressed");
                Intent broadCastRewind = new Intent(ACTION_REWIND);
                return PendingIntent.getBroadcast(this, actionNumber, broadCastRewind, 0);
        }
        return null;
    }

    /**
     * Called before each notification build on API 26 and up; creating a channel whose id already
     * exists does not add a second channel.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannel() {
        NotificationManager mNM = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
// The id of the channel.
        String id = CHANNEL_ID;
// The user-visible name of the channel.
        CharSequence name = "Media playback";
// The user-visible description of the channel.
        String description = "Media Playback controls";
        // Low importance posts without sound, and public lock-screen visibility shows the full
        // controls there.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
// Configure the notification channel.
        mChannel.setDescription(description);
        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mNM.createNotificationChannel(mChannel);
    }

    /**
     * Once-a-second tick that copies the player's position and duration into MainActivity while
     * playingMusic is set, then broadcasts UPDATE_MUSIC_TIMES so the activity can refresh its
     * display.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override public void run() {
            if (!timerCreated) {
                return;
            }
            Log.v("Trying to Run Now?", "Should be starting another round");
            progressInt++;
            if (MainActivity.playingMusic) {
                MainActivity.musicPlayerCurrentTime = player.getCurrentPosition();
                MainActivity.musicPlayerDurationTime = player.getDuration();
            }

            // These strings only feed the log line; for example a position of 125000 ms formats as
            // 02:05.
            String elapsedTime = getTimeString(player.getCurrentPosition());
            String endTime = getTimeString(player.getDuration() - player.getCurrentPosition());

            Log.v("Interating", "Look at us iterating with Current Time: " + elapsedTime + "and End Time: " + endTime + " and media player iteration: " + MainActivity.mediaPlayerIteration + " and special time: " + MainActivity.musicPlayerCurrentTime);

            Intent intent = new Intent();
            intent.setAction("UPDATE_MUSIC_TIMES");
            getBaseContext().sendBroadcast(intent);

            final Handler handler2 = new Handler();
            // Reschedules itself until onDestroy clears timerCreated.
            handler2.postDelayed(onEverySecond, 1000);
        }
    };


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.v("Remove", "Removing Audio Service");
        player.pause();
        player.stop();
        MainActivity.playingMusic = false;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }

    /**
     * For 1 it pauses the shared player directly; every path returns null, so it never yields a
     * PendingIntent.
     */
    private PendingIntent retreivePlaybackAction(int which) {
        Log.v("Trying", "Trying to pause 2??");
        final ComponentName serviceName = new ComponentName(this, MediaPlayerService.class);
        switch (which) {
            case 1:
                // Pause
                Log.v("Trying", "Trying to pause??");
                player.pause();
                return null;
        }

        return null;
    }

    /**
     * Runs on each start request, including the one startMediaNotification sends to this service.
     * Playback is prepared and started only when the player is not already playing, so repeat
     * starts during playback just refresh the locks and the artwork.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MediaPlayerServicePowerManager");
            // The same five-second, self-releasing wake lock as in onCreate.
            wakeLock.acquire(5000);

            int wifiLockType = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1 ? WifiManager.WIFI_MODE_FULL_HIGH_PERF : WifiManager.WIFI_MODE_FULL;
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // The lock taken in onCreate serves each start command; a new one is taken only if none is held.
            if (wifiLock == null || !wifiLock.isHeld()) {
                wifiLock = wm.createWifiLock(wifiLockType, "MediaPlayerServiceWifi");
                wifiLock.acquire();
            }

            artwork = BitmapFactory.decodeResource(getResources(), R.drawable.android_icon);
            if (!player.isPlaying()) {
                playingIteration = 0;

                // prepare blocks until the source set in onCreate, streamed or local, is ready to
                // play.
                player.prepare();

                // When the activity flags the same song, playback resumes at the saved paused
                // position; for example 90000 ms starts at 01:30.
                if (MainActivity.sameSong) {
                    Log.v("Same", "Triggered Same Song");
                    player.seekTo((int) MainActivity.musicPlayerPausedTime);
                }

                player.start();

                startMediaNotification();
            }

            Intent intent2 = new Intent(this, MainActivity.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent2.putExtra("pause", true);  //Optional parameter
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

            // On API 21 and up the notification comes from startMediaNotification above, and this
            // branch only posts an empty runnable; older systems build a similar notification
            // inline below.
            if (Build.VERSION.SDK_INT >= 21) {
                final Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 400);

            } else {

                MediaSessionCompat mediaSessionCompat = new MediaSessionCompat(getApplicationContext(), "debug tag");

                MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.Builder()
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork)
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Harbor Fellowship")
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, MainActivity.chosenSeries)
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, MainActivity.chosenSermonTitle)
                        .build();

                mediaSessionCompat.setMetadata(mediaMetadata);
                mediaSessionCompat.setActive(true);

                mediaSessionCompat.setCallback(myMediaSessionCallback);

                int PLAYBACK_SPEED = 1;
                // Reports STATE_PLAYING at position 0 and speed 1, whatever the player's actual
                // position.
                PlaybackStateCompat playbackstate = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_PLAY
                                | PlaybackStateCompat.ACTION_PAUSE
                                | PlaybackStateCompat.ACTION_PLAY_PAUSE
                                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                | PlaybackStateCompat.ACTION_REWIND
                                | PlaybackStateCompat.ACTION_FAST_FORWARD)
                        .setState(PlaybackStateCompat.STATE_PLAYING, 0, PLAYBACK_SPEED).build();

                mediaSessionCompat.setPlaybackState(playbackstate);
                mediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

                if (Build.VERSION.SDK_INT >= 26) {
                    createChannel();
                }

                // Compact view indices 0, 1 and 2 refer to the three actions in the order added:
                // rewind, pause, fast forward.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setShowWhen(false)
                        .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                                .setMediaSession(mediaSessionCompat.getSessionToken())
                                .setShowActionsInCompactView(0, 1, 2))
                        // Set the Notification color
                        .setColor(ContextCompat.getColor(this, R.color.overflow_blue))
                        // Set the large and small icons
                        .setLargeIcon(artwork)
                        .setSmallIcon(android.R.drawable.stat_sys_headset)
                        // Set Notification content information
                        .setContentText("Harbor Fellowship")
                        .setContentTitle(MainActivity.chosenSeries)
                        .setContentInfo(MainActivity.chosenSermonTitle)
                                // Add some playback controls
                        .addAction(R.drawable.audio_rewind_button, "rewind",
                                playbackAction(3))
                        .addAction(R.drawable.audio_pause_button, "pause",
                                playbackAction(1))
                        .addAction(R.drawable.audio_fastforward_button, "fast forward",
                                playbackAction(2));

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(1, mBuilder.build());
                Log.v("Firing", "Firing Audio Notification");
                // Sends itself a start request before startForeground; the player is playing by
                // then, so that repeat onStartCommand skips the prepare block.
                ContextCompat.startForegroundService(this, new Intent(this, MediaPlayerService.class));
                startForeground(1, mBuilder.build());
            }
        } catch (Exception e) {
            Log.v("Failed", "Failed to restart sticky");
        }



        Log.v("Start", "Sticky Backgroung");
        // START_STICKY asks the system to recreate the service after killing it, possibly with a
        // null intent, which the body above never reads.
        return START_STICKY;
    }

    /**
     * Overrides nothing, so transport commands sent to the sessions fall to the base class's empty
     * defaults.
     */
    private MediaSessionCompat.Callback myMediaSessionCallback = new MediaSessionCompat.Callback() {
    };

    /**
     * Builds a new MediaSessionCompat on each call, attaches metadata from MainActivity's chosen
     * series and title, and posts a MediaStyle notification with id 1 before promoting the service
     * to the foreground with it. Does nothing below API 21.
     */
    public void startMediaNotification() {
        if (Build.VERSION.SDK_INT >= 21) {
            MediaSessionCompat mediaSessionCompat = new MediaSessionCompat(getApplicationContext(), "debug tag");

            MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.Builder()
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, MainActivity.chosenSeries)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, MainActivity.chosenSeries)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, MainActivity.chosenSermonTitle)
                    .build();

            mediaSessionCompat.setMetadata(mediaMetadata);
            mediaSessionCompat.setActive(true);

            mediaSessionCompat.setCallback(myMediaSessionCallback);

            int PLAYBACK_SPEED = 1;
            PlaybackStateCompat playbackstate = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY
                            | PlaybackStateCompat.ACTION_PAUSE
                            | PlaybackStateCompat.ACTION_PLAY_PAUSE
                            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                            | PlaybackStateCompat.ACTION_REWIND
                            | PlaybackStateCompat.ACTION_FAST_FORWARD)
                    .setState(PlaybackStateCompat.STATE_PLAYING, 0, PLAYBACK_SPEED).build();

            mediaSessionCompat.setPlaybackState(playbackstate);
            mediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            if (Build.VERSION.SDK_INT >= 26) {
                createChannel();
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setShowWhen(false)
                    .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                            .setMediaSession(mediaSessionCompat.getSessionToken())
                            .setShowActionsInCompactView(0, 1, 2))
                    // Set the Notification color
                    .setColor(ContextCompat.getColor(this, R.color.overflow_blue))
                    // Set the large and small icons
                    .setLargeIcon(artwork)
                    .setSmallIcon(android.R.drawable.stat_sys_headset)
                    // Set Notification content information
                    .setContentText(MainActivity.chosenSeries)
                    .setContentTitle(MainActivity.chosenSermonTitle)
                    .setContentInfo(MainActivity.chosenSermonTitle)
                            // Add some playback controls
                    .addAction(R.drawable.audio_lock_rewind_button, "previous",
                            playbackAction(3))
                    .addAction(R.drawable.audio_lock_pause_button, "pause",
                            playbackAction(1))
                    .addAction(R.drawable.audio_lock_fastforward_button, "next",
                            playbackAction(2));

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(1, mBuilder.build());
            Log.v("Firing", "Firing Audio Notification 2");
            // As in onStartCommand, this start request arrives while the player is playing, so the
            // prepare block is skipped.
            ContextCompat.startForegroundService(this, new Intent(this, MediaPlayerService.class));
            startForeground(1, mBuilder.build());
        }
    }

    /**
     * Formats milliseconds with the shared buffer; only minutes and seconds are appended. For
     * 3725000 ms: hours 1, remainder 125000, minutes 2, remainder 5000, seconds 5, giving 02:05.
     */
    private static String getTimeString(long millis) {
        if (buf == null) {
            buf = new StringBuffer();
        }
        else {
            buf.setLength(0);
        }
        int hours = (int) (millis / 3600000);
        int remaining = (int) (millis % 3600000);
        int minutes = (int) (remaining / 60000);
        remaining = (int) (millis % 3600000 % 60000);
        int seconds = (int) (remaining / 1000);
        buf
                .append(String.format("%02d", minutes))
                .append(":")
                .append(String.format("%02d", seconds));
        return buf.toString();
    }


    /**
     * Empty, so buffering progress is ignored.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }



    /**
     * Handles the notification's pause button: tells the activity through a PAUSE_MUSIC broadcast,
     * stops the player and stops the service, which then runs onDestroy to end the tick and
     * release the Wi-Fi lock.
     */
    BroadcastReceiver broadcastPause = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent arg1) {
            Log.v("Got here", "Got to broadcast Pause");
            MainActivity.playingMusic = false;
            Intent intent = new Intent();
            intent.setAction("PAUSE_MUSIC");
            MainActivity.getContext().sendBroadcast(intent);

            // A stopped player cannot start again without a new source and prepare; the next
            // service creation resets it and onStartCommand prepares it.
            player.stop();
            stopSelf();
        }
    };

    /**
     * Moves back 15 s from the last published position, clamped at zero: 10000 ms becomes -5000
     * and then 0. The result is also saved as the paused time, so a later same-song start resumes
     * there.
     */
    BroadcastReceiver broadcastRewind = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent arg1) {
            Log.v("Got here", "Got to broadcast Rewind");

            MainActivity.jumpedTimes = true;

            MainActivity.musicPlayerCurrentTime = MainActivity.musicPlayerCurrentTime - 15000;

            if (MainActivity.musicPlayerCurrentTime < 0) {
                MainActivity.musicPlayerCurrentTime = 0;
            }

            MainActivity.musicPlayerPausedTime = MainActivity.musicPlayerCurrentTime;

            MediaPlayerService.jumpTo();
        }
    };

    /**
     * Moves ahead 30 s from the last published position, for example 60000 ms to 90000 ms, and
     * also saves the result as the paused time.
     */
    BroadcastReceiver broadcastFastForward = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent arg1) {
            Log.v("Got here", "Got to broadcast Forward");

            MainActivity.jumpedTimes = true;

            MainActivity.musicPlayerCurrentTime = MainActivity.musicPlayerCurrentTime + 30000;

            if (MainActivity.musicPlayerCurrentTime < 0) {
                MainActivity.musicPlayerCurrentTime = 0;
            }

            MainActivity.musicPlayerPausedTime = MainActivity.musicPlayerCurrentTime;

            MediaPlayerService.jumpTo();
        }
    };

    /**
     * Static, so the activity can call it without a service reference: pauses the shared player
     * and seeks to musicPlayerScrubTo; finishScrub resumes playback afterwards.
     */
    public static void scrub() {

        // Pause music
        player.pause();

        // Use seekTo to scrub media player times
        player.seekTo((int) MainActivity.musicPlayerScrubTo);
    }

    /**
     * Seeks to musicPlayerCurrentTime, which the rewind and fast-forward receivers set first, then
     * broadcasts UPDATE_MUSIC_TIMES through MainActivity's context so the display refreshes
     * without waiting for the next tick.
     */
    public static void jumpTo() {

        // Use seekTo to scrub media player times
        player.seekTo((int) MainActivity.musicPlayerCurrentTime);

        // Remaining time
        String endTime = getTimeString(player.getDuration() - player.getCurrentPosition());

        Log.v("Interating", "Look at us iterating with Current Time: " + getTimeString(player.getCurrentPosition()) + "and End Time: " + endTime + " and media player iteration: " + MainActivity.mediaPlayerIteration + " and special time: " + MainActivity.musicPlayerCurrentTime);

        Intent intent = new Intent();
        intent.setAction("UPDATE_MUSIC_TIMES");
        MainActivity.getContext().sendBroadcast(intent);
    }

    /**
     * Restarts playback from wherever scrub left the position.
     */
    public static void finishScrub() {

        // Resume music
        player.start();
    }

    /**
     * Empty override of the older start callback; all start handling is in onStartCommand.
     */
    @Override
    public void onStart(Intent intent, int startid) {
    }

    /**
     * Clearing timerCreated makes the pending tick return without rescheduling. The position is
     * saved and the player stopped only while MainActivity.isActive is true; otherwise the player
     * is left as it is.
     */
    @Override
    public void onDestroy() {

        // Remember where playback stopped and stop the player
        Log.v("Start","Oops?");
        timerCreated = false;
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (MainActivity.isActive) {
            MainActivity.musicPlayerPausedTime = MediaPlayerService.player.getCurrentPosition();
            MediaPlayerService.player.stop();
        }
    }
}
