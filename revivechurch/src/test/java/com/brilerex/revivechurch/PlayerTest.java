/*
 * Robolectric tests that drive the sermon audio player against a stub server. Setup opens the
 * media feed and a sermon, taps its details view, starts MediaPlayerService and idles three
 * seconds of playback. Teardown destroys the service, closes the activity and stops the server.
 * The tests read playback state through static fields on MainActivity and MediaPlayerService, so
 * each one relies on the playback that setup started.
 */
package com.brilerex.revivechurch;

import static com.brilerex.revivechurch.Sermons.idle;
import static com.brilerex.revivechurch.Sermons.sent;
import static com.brilerex.revivechurch.Sermons.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import stubs.revivechurch.ReviveChurchServer;

/** The audio player: MediaPlayerService with its notification, the player screen and the mini player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest {
    private ReviveChurchServer server;
    private ActivityController<MainActivity> app;
    private MainActivity activity;
    private ServiceController<MediaPlayerService> service;

    /** Plays "Anchored in Hope" from its details page for five seconds. */
    @Before
    public void play() throws Exception {
        server = Host.server();
        app = Sermons.launch();
        activity = app.get();
        Sermons.openMediaWithFeed(activity);
        Sermons.openSermon(activity, "Steadfast", "Anchored in Hope");
        tap(MainActivity.mediaSermonDetails.getView().findViewById(800));
        idle(500);
        service = Sermons.run(MediaPlayerService.class);
        // These three idle seconds give the known played time that pausedSongPlaysOnWhereItStopped
        // checks with paused >= 3000.
        idle(3000);
    }

    @After
    public void stop() {
        service.destroy();
        app.close();
        server.stop();
    }

    @Test
    public void notificationControlsJumpAndPause() throws Exception {
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        long at = MainActivity.musicPlayerCurrentTime;
        // Action 2 jumps forward 30 seconds, with a 50 ms tolerance; for example, a recorded time
        // of 3000 should become a position near 33000.
        notification.actions[2].actionIntent.send();
        idle(10);
        assertEquals(at + 30_000, MediaPlayerService.player.getCurrentPosition(), 50);
        at = MainActivity.musicPlayerCurrentTime;
        // Action 0 jumps back 15 seconds from the time recorded just before it.
        notification.actions[0].actionIntent.send();
        idle(10);
        assertEquals(at - 15_000, MediaPlayerService.player.getCurrentPosition(), 50);

        // Action 1 pauses, and the service must also stop itself.
        notification.actions[1].actionIntent.send();
        idle(10);
        assertFalse(MainActivity.playingMusic);
        assertFalse(MediaPlayerService.player.isPlaying());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void theTimerAndTheWifiLockStopWhenTheServiceEnds() {
        // Two idle seconds must add exactly two time broadcasts, one a second. After the service
        // is destroyed, five more seconds must add none, which shows the timer was cancelled.
        long ticks = sent("UPDATE_MUSIC_TIMES");
        idle(2000);
        assertEquals(ticks + 2, sent("UPDATE_MUSIC_TIMES"));
        assertTrue(service.get().wifiLock.isHeld());
        service.destroy();
        assertFalse(service.get().wifiLock.isHeld());
        ticks = sent("UPDATE_MUSIC_TIMES");
        idle(5000);
        assertEquals(ticks, sent("UPDATE_MUSIC_TIMES"));
    }

    @Test
    public void pausedSongPlaysOnWhereItStopped() throws Exception {
        View player = MainActivity.mediaPlayerFragment.getView();
        tap(player.findViewById(R.id.playPauseButton));
        service.destroy();
        // The paused time must include at least the 3000 ms played during setup.
        long paused = MainActivity.musicPlayerPausedTime;
        assertTrue(paused >= 3000);

        tap(player.findViewById(R.id.playPauseButton));
        service = Sermons.run(MediaPlayerService.class);
        assertTrue(MediaPlayerService.player.isPlaying());
        // Resuming may run ahead of the paused time by less than 2.5 seconds.
        assertTrue(MediaPlayerService.player.getCurrentPosition() - paused < 2500);
        long ticks = sent("UPDATE_MUSIC_TIMES");
        idle(2000);
        assertEquals(ticks + 2, sent("UPDATE_MUSIC_TIMES"));
        // Minutes are fixed at 00 because playback here stays under a minute; for example, 5400 ms
        // shows as "00:05".
        assertEquals(String.format("00:%02d", MainActivity.musicPlayerCurrentTime / 1000),
                ((TextView) player.findViewById(R.id.currentTime)).getText().toString());
    }

    private int margin() {
        return ((RelativeLayout.LayoutParams) activity.findViewById(R.id.miniPlayer).getLayoutParams()).bottomMargin;
    }

    /** Runs the mini player's animation, if it is still running, to its end. */
    private void finish(Animation animation) {
        if (animation != null) {
            // A negative start time is treated as not started, so 1000 becomes the base. Asking
            // for the transformation at start plus duration forces the animation's end state.
            long start = animation.getStartTime() < 0 ? 1000 : animation.getStartTime();
            animation.getTransformation(start + animation.getDuration(), new Transformation());
        }
    }

    @Test
    public void leavingThePlayerShowsTheMiniPlayerWhichHidesFromWhereItStands() {
        float density = activity.getResources().getDisplayMetrics().density;
        tap(activity.findViewById(R.id.backToSeriesButton));
        idle(500);
        assertTrue(MainActivity.showingMiniPlayer);
        assertEquals("Anchored in Hope", ((TextView) activity.findViewById(R.id.miniTitle)).getText().toString());
        idle(1000);
        finish(activity.findViewById(R.id.miniPlayer).getAnimation());
        int shown = margin();
        // The shown margin is 50 dp in pixels; at density 2 that is 100.
        assertEquals((int) (50 * density), shown);

        activity.findViewById(R.id.miniClose).performClick();
        assertFalse(MainActivity.playingMusic);
        Animation hide = activity.findViewById(R.id.miniPlayer).getAnimation();
        // Sampling at 1000 gives the hide animation a start point at 1000 if it had none, so the
        // margin must still equal the shown one. In other words, hiding starts from where the mini
        // player stands.
        hide.getTransformation(1000, new Transformation());
        assertEquals(shown, margin());
        finish(hide);
        // Once fully hidden, the margin is -10 dp in pixels.
        assertEquals((int) (-10 * density), margin());
    }
}
