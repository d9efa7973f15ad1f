/*
 * Robolectric tests that open church 42 on ChurchActivity and drive each media path, checking the
 * result on screen, in the playback service, in the playing-podcast view model and in the Room
 * download table. openChurch binds the app's bindService calls to one hand-built
 * PodCastPlayerService and waits for the church's first area; stop closes the screen, destroys
 * that service and stops the server. Robolectric only queues the intents the app starts, so
 * runPlayback and runPlaybackInOneFrame drain that queue into the same service instance and then
 * idle the main looper so player callbacks and view model updates arrive. Private fields are read
 * by reflection: the service's player and the YouTube view's listeners.
 */
package com.vallenor.library.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Host;
import com.vallenor.library.ImageViewerActivity;
import com.vallenor.library.LibApplication;
import com.vallenor.library.PodCastAudioPlayerActivity;
import com.vallenor.library.R;
import com.vallenor.library.VideoPlayerActivity;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.tonyodev.fetch2.Status;
import com.vallenor.library.area.AbstractBasicFeedArea;
import com.vallenor.library.downloadManager.db.DownloadItem;
import com.vallenor.library.downloadManager.db.DownloadItemDao;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.PodCast;
import com.vallenor.library.model.Video;
import com.vallenor.library.repository.HttpClientFactory;
import com.vallenor.library.util.NotificationUtils;
import com.vallenor.library.viewmodel.PlayingPodcastViewModel;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.vallenor.VallenorServer;

/**
 * The players of the sample church 42 (ChurchActivity with the real application, media from the stand-in): the
 * preview each media kind gets, the podcast player and its mini-player bar, the video and image viewers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayersTest {

    /**
     * The server Host.server() returns, handed back to Host.stop in teardown.
     */
    private VallenorServer server;
    private LibApplication app;
    private ActivityController<ChurchActivity> screen;
    private ChurchActivity activity;
    private Church church;
    /** The playback service as the Android host runs it: bound by the app's helpers, fed the intents it is sent. */
    private ServiceController<PodCastPlayerService> playback;
    /**
     * Start id for each command handed to the service; it rises from 1 within a test, as the
     * platform gives every start a fresh id.
     */
    private int startId;

    @Before
    public void openChurch() throws Exception {
        server = Host.server();
        app = (LibApplication) RuntimeEnvironment.getApplication();
        // create() runs onCreate once, so the instance the app binds to and the one fed start
        // commands are the same object.
        playback = Robolectric.buildService(PodCastPlayerService.class).create();
        // After this, each bindService for this component gets the binder of that one instance, so
        // the app's helpers and the test share its state.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PodCastPlayerService.class), playback.get().onBind(new Intent()));
        Host.forgetChurch();
        screen = Robolectric.buildActivity(ChurchActivity.class).setup();
        activity = screen.get();
        // Settles at most 10 times until the first area is set; if it never loads, church is still
        // read and the tests fail on it later.
        for (int i = 0; i < 10 && activity.getCurrentArea() == null; i++) {
            Host.settle();
        }
        church = activity.getChurch();
    }

    @After
    public void stop() {
        // The screen closes before the service is destroyed, so the activity can unbind from a
        // service that is still alive.
        screen.close();
        playback.destroy();
        Host.stop(server);
    }

    private static void idle() {
        // Runs every main-looper task due within the next 800 ms of the paused clock, delayed
        // posts included, not just those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /** The host's media player plays what the stand-in serves: each file it serves is a sermon of 30 minutes. */
    private static void serve(String url) throws Exception {
        String served = HttpClientFactory.serverUrl(url);
        HttpURLConnection connection = (HttpURLConnection) new URL(served).openConnection();
        try {
            // Media info is registered only for a 200 answer with a non-empty body; an unserved
            // url gets none, so ShadowMediaPlayer fails to prepare it, which the missing-audio
            // test relies on.
            if (connection.getResponseCode() == 200 && connection.getInputStream().readAllBytes().length > 0) {
                // The key is the server url from HttpClientFactory, which must equal the string
                // the player is given; duration 30 × 60,000 = 1,800,000 ms, with no preparation
                // delay.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(served), new ShadowMediaPlayer.MediaInfo(30 * 60_000, 0));
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Runs the commands the app sent its playback service, then lets the player answer. */
    private void runPlayback() {
        Application application = app;
        Intent sent;
        // Drains the whole queue; intents for any other component are taken off and dropped, not
        // run.
        while ((sent = shadowOf(application).getNextStartedService()) != null) {
            if (sent.getComponent() != null && sent.getComponent().getClassName().equals(PodCastPlayerService.class.getName())) {
                // withIntent sets the service's intent before startCommand calls onStartCommand,
                // as a started service sees it.
                playback.withIntent(sent).startCommand(0, ++startId);
            }
        }
        // Idles once after all commands, so the player's callbacks run after the last command, not
        // between them.
        idle();
    }

    /** Runs the commands the app sent its playback service before the next frame, as the host does with quick taps. */
    private void runPlaybackInOneFrame() {
        // No component filter and no controller: each queued intent goes straight to
        // onStartCommand, and all of them run before any main-looper task does, which is how two
        // taps within one frame arrive.
        for (Intent sent; (sent = shadowOf((Application) app).getNextStartedService()) != null; ) {
            playback.get().onStartCommand(sent, 0, ++startId);
        }
        idle();
    }

    private MediaPlayer player() throws Exception {
        // The service's private player field; it reads null once playback is stopped, which the
        // stop check asserts.
        Field field = PodCastPlayerService.class.getDeclaredField("player");
        field.setAccessible(true);
        return (MediaPlayer) field.get(playback.get());
    }

    private PlaybackStateCompat playbackState() {
        // Latest value of the view model's LiveData; null if nothing has posted a state yet.
        return app.getPlayingPodcastViewModel().getPlaybackState().getValue();
    }

    private AbstractBasicFeedArea<?> loaded(String areaId) throws Exception {
        AbstractBasicFeedArea<?> area = (AbstractBasicFeedArea<?>) church.getAreaById(areaId);
        // Waits up to 10 s for the first page, then idles so the results posted to the main thread
        // reach the area's views.
        area.loadInitialAsync().get(10, TimeUnit.SECONDS);
        idle();
        return area;
    }

    private static int icon(View button) {
        // The resource id the button's drawable was inflated from, compared against the
        // framework's play and pause icons.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    /** The videos feed's mp4, YouTube and Vimeo links and the photo/audio kinds: each gets its preview. */
    @Test
    public void eachMediaKindPicksItsPreviewFragment() throws Exception {
        AbstractBasicFeedArea<?> videos = loaded("videos");
        // Index i matches feed entry i: the mp4 link gets ExoPlayer, the YouTube and Vimeo links
        // both get the HTML5 preview.
        Class<?>[] previews = {ExoPlayerFragment.class, HTML5VideoFragment.class, HTML5VideoFragment.class};
        for (int i = 0; i < previews.length; i++) {
            Video video = (Video) videos.getEntryAt(i);
            activity.selectAreaItem(videos, video, null);
            idle();
            // The detail fragment fills content_frame; its child manager holds the preview in
            // mediaContainer.
            Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            Fragment preview = detail.getChildFragmentManager().findFragmentById(R.id.mediaContainer);
            // The video url is the failure message, so a failing case names its link.
            assertEquals(video.getVideoURL(), previews[i], preview.getClass());
            assertNotNull(preview.getView());
        }

        Media photo = new Media();
        photo.setType(Media.TYPE.MEDIA_TYPE_PHOTO);
        photo.url = "https://feeds.service.example/churches/42/images/video-choir.jpg";
        Media audio = new Media();
        audio.setType(Media.TYPE.MEDIA_TYPE_AUDIO);
        audio.url = "https://feeds.service.example/churches/42/audio/hope-1.mp3";
        audio.setThumbUrl("https://feeds.service.example/churches/42/images/sermon-1.jpg");
        assertEquals(photo.url, photo.getPreviewFragment(activity).requireArguments().getString(ImageFragment.IMAGE_URL));
        // Audio has no picture of its own: its preview shows the thumbnail, not the mp3 url.
        assertEquals(audio.getThumbUrl(), audio.getPreviewFragment(activity).requireArguments().getString(ImageFragment.IMAGE_URL));
        // A Media with no type set has no preview.
        assertNull(new Media().getPreviewFragment(activity));
    }

    /**
     * The sermon's play button: the service plays the stand-in's mp3, the player screen pauses it and changes its
     * speed, and the church screen's mini bar shows it, follows it and stops it.
     */
    @Test
    public void aPodcastPlaysPausesChangesSpeedAndTheMiniBarFollowsIt() throws Exception {
        PodCast podcast = (PodCast) loaded("sermons").getEntryAt(0);
        // Must come before playAudio, so the player finds media info for the url.
        serve(podcast.getAudioURL());
        View bar = activity.findViewById(R.id.root_relative_layout);
        // Nothing has played yet, so the mini bar starts hidden.
        assertEquals(View.GONE, bar.getVisibility());

        podcast.playAudio(activity);
        runPlayback();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState().getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(podcast.getTitle(), ((TextView) bar.findViewById(R.id.title)).getText().toString());
        assertEquals(podcast.getAuthorName(), ((TextView) bar.findViewById(R.id.subtitle)).getText().toString());
        // it plays in the foreground, with the sermon's notification on the app's media channel
        Notification playing = shadowOf(playback.get()).getLastForegroundNotification();
        assertEquals(NotificationUtils.MEDIA_CHANNEL, playing.getChannelId());
        assertEquals(podcast.getTitle(), playing.extras.getString(Notification.EXTRA_TITLE));
        assertFalse(shadowOf(playback.get()).isForegroundStopped());

        // playAudio also started the player screen; its intent is reused to build that activity.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PodCastAudioPlayerActivity.class.getName(), open.getComponent().getClassName());
        // The church screen goes to the background, as when the player screen covers it.
        screen.pause().stop();
        ActivityController<PodCastAudioPlayerActivity> playerScreen =
                Robolectric.buildActivity(PodCastAudioPlayerActivity.class, open).setup();
        PodCastAudioPlayerActivity player = playerScreen.get();
        idle();
        assertEquals(podcast.getTitle(), ((TextView) player.findViewById(R.id.title)).getText().toString());
        assertEquals(android.R.drawable.ic_media_pause, icon(player.findViewById(R.id.play_button)));

        player.findViewById(R.id.play_button).performClick();
        runPlayback();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, playbackState().getState());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
        assertEquals(android.R.drawable.ic_media_play, icon(player.findViewById(R.id.play_button)));
        // Pausing leaves the foreground while the notification can stay.
        assertTrue(shadowOf(playback.get()).isForegroundStopped());

        TextView speed = player.findViewById(R.id.speed_button);
        assertEquals("1x", speed.getText().toString());
        // One tap steps 1x to 1.25x; the speed is applied to playback and stored in settings under
        // XTRA_SPEED.
        speed.performClick();
        runPlayback();
        assertEquals("1.25x", speed.getText().toString());
        assertEquals(1.25f, playbackState().getPlaybackSpeed(), 0f);
        // Default 0f, so a missing setting fails the check instead of matching.
        assertEquals(1.25f, app.getSettings().getFloat(PodCastAudioPlayerActivity.XTRA_SPEED, 0f), 0f);
        // Changing speed while paused does not resume playback.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, playbackState().getState());

        // back on the church screen, the bar shows the paused sermon; its buttons play and stop it
        playerScreen.pause().stop().destroy();
        // Brought back to the front, the church screen reads the current playback state to rebuild
        // its bar.
        screen.restart().resume();
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(android.R.drawable.ic_media_play, icon(bar.findViewById(R.id.play_button)));
        bar.findViewById(R.id.play_button).performClick();
        runPlayback();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState().getState());
        // The speed chosen while paused survives the resume from the bar.
        assertEquals(1.25f, playbackState().getPlaybackSpeed(), 0f);
        assertEquals(android.R.drawable.ic_media_pause, icon(bar.findViewById(R.id.play_button)));

        bar.findViewById(R.id.stop_button).performClick();
        runPlayback();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, playbackState().getState());
        assertNull(player());
        assertEquals(View.GONE, bar.getVisibility());

        // stop tapped twice, the bar still comes back whole with the next sermon
        podcast.playAudio(activity);
        runPlayback();
        // Height of the bar while fully shown, compared after the bar has been hidden and shown
        // again.
        int height = bar.getLayoutParams().height;
        bar.findViewById(R.id.stop_button).performClick();
        bar.findViewById(R.id.stop_button).performClick();
        // Both stop commands reach the service before the bar's first hide step runs.
        runPlaybackInOneFrame();
        assertEquals(View.GONE, bar.getVisibility());
        podcast.playAudio(activity);
        runPlayback();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(height, bar.getLayoutParams().height);
        // played again while the bar slides away, the bar stays
        bar.findViewById(R.id.stop_button).performClick();
        podcast.playAudio(activity);
        runPlaybackInOneFrame();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState().getState());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(height, bar.getLayoutParams().height);
        // the player took every command (speed included) without a complaint
        assertTrue(ShadowLog.getLogsForTag("PodCastPlayerService").isEmpty());
    }

    /**
     * A sermon downloaded before (its row COMPLETED, its file there) plays from its file, the stream untouched; its
     * row keeps whether it plays and how far it got, as the podcast rows and "last played" read it.
     */
    @Test
    public void aDownloadedSermonPlaysItsFileAndItsRowKeepsThePlayProgress() throws Exception {
        AbstractBasicFeedArea<?> series = loaded("appfeed/serieslist/series/7/101");
        PodCast podcast = (PodCast) series.getEntryAt(0);
        // A row keyed by the podcast's audio url, church, series and podcast id, as the download
        // manager files it.
        DownloadItem item = new DownloadItem(podcast.getAudioURL(), church.getId(), series.getId(), podcast.getId(), podcast.getTitle());
        item.setDownloadStatus(Status.COMPLETED.getValue());
        // Three bytes make the file exist; its content is never decoded, since the shadow player
        // works from registered media info only.
        Files.write(item.getLocalFile().toPath(), new byte[]{1, 2, 3});
        // Media info keyed by the file's absolute path, the only data source that can prepare in
        // this test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getLocalFile().getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(30 * 60_000, 0));
        DownloadItemDao dao = app.getDatabase().downloadableItemDao();
        // Clears all rows first so this row is the only one, then inserts it; Room calls run off
        // the main thread.
        onWorker(() -> {
            dao.delete();
            dao.insertAll(item);
            return null;
        });

        podcast.playAudio(activity);
        runPlayback();
        // the stream's url has no media info here: only the file can play
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
        // Waits for the background write that marks the row as playing.
        assertTrue(row(dao, item.getUrl(), true).isPlaying());

        // A pause command sent the way the app sends it, at speed 1f.
        PodCastPlayerService.send(app, PodCastPlayerService.ACTION_PAUSE, null, 1f);
        runPlayback();
        DownloadItem paused = row(dao, item.getUrl(), false);
        // The duration stored is the media info's 1,800,000 ms.
        assertEquals(30 * 60_000, paused.getPlayDuration());
        assertTrue(paused.isPlayInProgress());
        // Playing does not touch the download status.
        assertEquals(Status.COMPLETED.getValue(), paused.getDownloadStatus());
        // Exactly one played item for this church: the row just played.
        assertEquals(1, onWorker(() -> app.getDownloadManager().getPlayedItems(church.getId())).size());
        // Leaves the table empty for the next test.
        onWorker(() -> {
            dao.delete();
            return null;
        });
    }

    /** The row of the url once its playing flag is the one expected (written by a background task). */
    private static DownloadItem row(DownloadItemDao dao, String url, boolean playing) throws Exception {
        // At most 40 tries of 50 ms sleep plus 50 ms of looper time, about 2 s of real time before
        // it fails.
        for (int i = 0; i < 40; i++) {
            DownloadItem row = onWorker(() -> dao.getByUrl(url));
            if (row != null && row.isPlaying() == playing) {
                return row;
            }
            // The sleep gives the background thread time to write; the idle runs anything it
            // posted back to the main thread.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        throw new AssertionError("no row of " + url + " with playing " + playing);
    }

    /** Runs the work on a worker thread, as Room demands (at most 10 s). */
    private static <T> T onWorker(Callable<T> work) throws Exception {
        // A fresh single thread for each call, shut down in finally even when get times out.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            // get throws a TimeoutException after 10 s and wraps a failure of the work in an
            // ExecutionException.
            return worker.submit(work).get(10, TimeUnit.SECONDS);
        } finally {
            worker.shutdown();
        }
    }

    /** Audio the stand-in does not serve ends in an error: nothing plays and the bar stays hidden. */
    @Test
    public void aPodcastWhoseAudioIsMissingEndsInAnErrorAndShowsNoBar() throws Exception {
        PodCast podcast = (PodCast) loaded("sermons").getEntryAt(0);
        podcast.setAudioURL("https://feeds.service.example/churches/42/audio/missing.mp3");
        // The missing file gets no 200 with a body, so no media info is registered and preparing
        // it fails.
        serve(podcast.getAudioURL());

        podcast.playAudio(activity);
        runPlayback();

        assertEquals(PlaybackStateCompat.STATE_ERROR, playbackState().getState());
        PlayingPodcastViewModel state = app.getPlayingPodcastViewModel();
        // An error leaves no active podcast, so the church screen's bar stays GONE.
        assertFalse(state.isActive());
        assertEquals(View.GONE, activity.findViewById(R.id.root_relative_layout).getVisibility());
    }

    /**
     * A sermon's video opens the video player on its mp4 (ExoPlayer), a preview's tap opens it on the embed; an
     * image opens the image viewer with its url and title.
     */
    @Test
    public void videoAndImageViewersOpenWithTheirExtras() throws Exception {
        // Entry 1 of the sermons feed carries an mp4 video url.
        PodCast sermon = (PodCast) loaded("sermons").getEntryAt(1);
        sermon.playVideo(activity);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://media.church.example/video/hope-3.mp4", video.getStringExtra(VideoPlayerActivity.XTRA_VIDEO_URL));
        ActivityController<VideoPlayerActivity> videoScreen = Robolectric.buildActivity(VideoPlayerActivity.class, video).setup();
        idle();
        Fragment exo = videoScreen.get().getSupportFragmentManager().findFragmentById(R.id.video_player_container);
        assertSame(ExoPlayerFragment.class, exo.getClass());
        assertEquals(sermon.getVideoURL(), exo.requireArguments().getString(ExoPlayerFragment.VIDEO_URL));
        // Opened in the full player, not as a preview.
        assertFalse(exo.requireArguments().getBoolean(ExoPlayerFragment.IS_PREVIEW));
        videoScreen.pause().stop().destroy();

        AbstractBasicFeedArea<?> videos = loaded("videos");
        // Entry 2 of the videos feed, the Vimeo link of the preview test.
        Video welcome = (Video) videos.getEntryAt(2);
        activity.selectAreaItem(videos, welcome, null);
        idle();
        Fragment preview = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentById(R.id.mediaContainer);
        // The interceptor over the preview takes the tap and opens the full player on the same
        // url.
        preview.requireView().findViewById(R.id.clickInterceptor).performClick();
        Intent embed = shadowOf(activity).getNextStartedActivity();
        assertEquals(welcome.getVideoURL(), embed.getStringExtra(VideoPlayerActivity.XTRA_VIDEO_URL));
        ActivityController<VideoPlayerActivity> embedScreen = Robolectric.buildActivity(VideoPlayerActivity.class, embed).setup();
        Fragment html5 = embedScreen.get().getSupportFragmentManager().findFragmentById(R.id.video_player_container);
        assertSame(HTML5VideoFragment.class, html5.getClass());
        assertFalse(html5.requireArguments().getBoolean(HTML5VideoFragment.IS_PREVIEW));
        embedScreen.pause().stop().destroy();

        String image = "https://feeds.service.example/churches/42/images/video-choir.jpg";
        // Starts the viewer with the url and title as extras; the title becomes the activity
        // title.
        ImageViewerActivity.showImage(activity, image, "Choir");
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(image, shown.getStringExtra(ImageViewerActivity.XTRA_IMAGE_URL));
        ActivityController<ImageViewerActivity> imageScreen = Robolectric.buildActivity(ImageViewerActivity.class, shown).setup();
        assertEquals("Choir", imageScreen.get().getTitle().toString());
        assertNotNull(imageScreen.get().findViewById(R.id.image));
        imageScreen.pause().stop().destroy();
    }

    /**
     * A YouTube link opens the video player on the YouTube player; paused and resumed, the video goes on from the
     * second it had reached and plays again.
     */
    @Test
    public void aYoutubeVideoResumesWhereItWasPaused() throws Exception {
        Video youtube = (Video) loaded("videos").getEntryAt(1);
        // Builds the player intent directly with the YouTube url as the only extra.
        Intent open = new Intent(app, VideoPlayerActivity.class).putExtra(VideoPlayerActivity.XTRA_VIDEO_URL, youtube.getVideoURL());
        ActivityController<VideoPlayerActivity> videoScreen = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup();
        Fragment fragment = videoScreen.get().getSupportFragmentManager().findFragmentById(R.id.video_player_container);
        assertSame(YoutubeFragment.class, fragment.getClass());

        // the host's part: the YouTube page (which Robolectric's WebView doesn't run) reports to the view's listeners
        List<String> calls = new ArrayList<>();
        // A proxy for the player page records each call by name plus its last argument, so
        // "loadVideo 0.0" reads as loading from second 0.
        YouTubePlayer page = (YouTubePlayer) Proxy.newProxyInstance(YouTubePlayer.class.getClassLoader(),
                new Class<?>[]{YouTubePlayer.class}, (proxy, method, args) -> {
                    // Listener add and remove calls are not player commands, so they are not
                    // recorded.
                    if (!method.getName().endsWith("Listener")) {
                        calls.add(method.getName() + (args != null && args.length > 0 ? " " + args[args.length - 1] : ""));
                    }
                    // Boolean methods answer false; other methods return null.
                    return method.getReturnType() == boolean.class ? false : null;
                });
        // Reflection reaches the listeners the view registered, so the test can call them as the
        // page would.
        Object legacy = field(YouTubePlayerView.class, "legacyTubePlayerView").get(fragment.requireView().findViewById(R.id.youtube_player_view));
        Object webView = field(legacy.getClass(), "webViewYouTubePlayer").get(legacy);
        @SuppressWarnings("unchecked")
        Collection<YouTubePlayerListener> listeners =
                (Collection<YouTubePlayerListener>) webView.getClass().getMethod("getListeners").invoke(webView);
        // Iterates a copy, since a listener may add or remove listeners while it handles a call.
        for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onReady(page);
            listener.onStateChange(page, PlayerConstants.PlayerState.PLAYING);
            // The video is playing and has reached second 30.
            listener.onCurrentSecond(page, 30f);
        }
        // Ready alone loads the video from 0; the state and second reports send no commands.
        assertEquals(List.of("loadVideo 0.0"), calls);

        // A pause and resume of the screen makes the fragment seek to the second it had reached
        // and then play.
        videoScreen.pause().resume();
        assertEquals(3, calls.size());
        // substring(7) skips "seekTo " to parse the second, which must be at least the 30
        // reported.
        assertTrue(calls.get(1), calls.get(1).startsWith("seekTo ") && Float.parseFloat(calls.get(1).substring(7)) >= 30f);
        assertEquals("play", calls.get(2));
        videoScreen.pause().stop().destroy();
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared on owner itself, not inherited ones;
        // setAccessible lets private ones be read.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
