/*
 * Drives the media section of MainActivity under Robolectric against the local server from
 * Host.server(). Each test starts from a fresh activity whose media screen already has the feed
 * loaded through Sermons.openMediaWithFeed. The tests tap series tiles, sermon rows and buttons
 * through the Sermons helpers. They check which of MainActivity's static fragments shown() reports
 * and what texts the views hold. Playback is checked through MediaPlayerService and the shadow of
 * its static player. Results are read from MainActivity statics such as chosenSermonAudio,
 * musicPlayerCurrentTime and seriesBitmapArray, which the app fills as the screens are used.
 */
package com.brilerex.revivechurch;

import static com.brilerex.revivechurch.Sermons.idle;
import static com.brilerex.revivechurch.Sermons.shown;
import static com.brilerex.revivechurch.Sermons.tap;
import static com.brilerex.revivechurch.Sermons.text;
import static com.brilerex.revivechurch.Sermons.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.util.DataSource;

import stubs.revivechurch.ReviveChurchServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SermonsTest {
    private ReviveChurchServer server;
    /**
     * Built and set up by Sermons.launch; stop() closes it before the server goes down, so the
     * activity never outlives the server.
     */
    private ActivityController<MainActivity> app;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // The server is up before Sermons.launch and openMediaWithFeed run, so it is already
        // serving when the media screen is opened with its feed.
        server = Host.server();
        app = Sermons.launch();
        activity = app.get();
        Sermons.openMediaWithFeed(activity);
    }

    @After
    public void stop() {
        app.close();
        server.stop();
    }

    /**
     * Each tile in seriesGrid is tagged with its series title; findViewWithTag returns null when
     * no tile carries that tag, and tap then gets null.
     */
    private View tile(String series) {
        LinearLayout grid = MainActivity.mediaFragment.getView().findViewById(R.id.seriesGrid);
        return grid.findViewWithTag(series);
    }

    /**
     * Checks the shown fragment after each tap, so a failure names the step that went wrong rather
     * than a later lookup.
     */
    private void openSermon(String series, String title) {
        tap(tile(series));
        assertSame(MainActivity.mediaSermonsFragment, shown(activity));
        tap(text(MainActivity.mediaSermonsFragment.getView(), title));
        assertSame(MainActivity.mediaSermonDetails, shown(activity));
    }

    @Test
    public void feedListsSeriesWhoseSermonsOpenDetailsAndPlay() throws Exception {
        // The grid's texts come out in view order, so this also fixes the tile order the feed
        // produces.
        assertEquals(Arrays.asList("Steadfast", "Stand Alone", "Rooted", "Advent"),
                texts(MainActivity.mediaFragment.getView().findViewById(R.id.seriesGrid)));
        tap(tile("Steadfast"));
        // The list reads Back, the series title, then two lines per sermon: its title and a "date
        // | speaker" line.
        assertEquals(Arrays.asList("Back", "Steadfast", "Anchored in Hope", "Mar 17 2024 | Pastor Daniel Reyes", "When the Storm Comes",
                "Mar 10 2024 | Pastor Daniel Reyes", "Built on the Rock", "Mar 03 2024 | Pastor Michelle Reyes"),
                texts(MainActivity.mediaSermonsFragment.getView()));
        tap(text(MainActivity.mediaSermonsFragment.getView(), "When the Storm Comes"));
        assertSame(MainActivity.mediaSermonDetails, shown(activity));
        assertTrue(texts(MainActivity.mediaSermonDetails.getView()).containsAll(Arrays.asList("When the Storm Comes", "Steadfast",
                "Pastor Daniel Reyes", "Mar 10 2024")));

        // The view with id 800 on the details screen is the control that opens the player, as the
        // next assertion shows.
        tap(MainActivity.mediaSermonDetails.getView().findViewById(800));
        assertSame(MainActivity.mediaPlayerFragment, shown(activity));
        // Lets posted main-looper work run before the service is started by hand and its player is
        // inspected.
        idle(500);
        ServiceController<MediaPlayerService> service = Sermons.run(MediaPlayerService.class);
        assertEquals(DataSource.toDataSource(MainActivity.chosenSermonAudio), shadowOf(MediaPlayerService.player).getDataSource());
        assertTrue(MainActivity.chosenSermonAudio.endsWith("/podcast/audio/2024-03-10-when-the-storm-comes.mp3"));
        assertTrue(MediaPlayerService.player.isPlaying());
        assertEquals("When the Storm Comes", shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.title"));
        View player = MainActivity.mediaPlayerFragment.getView();
        // The label shows whole seconds only, as "00:SS"; for example 1500 ms gives 1500 / 1000 =
        // 1, so "00:01". The format only fits positions under a minute.
        assertTrue(MainActivity.musicPlayerCurrentTime >= 1000);
        assertEquals(String.format("00:%02d", MainActivity.musicPlayerCurrentTime / 1000),
                ((TextView) player.findViewById(R.id.currentTime)).getText().toString());

        long before = MainActivity.musicPlayerCurrentTime;
        tap(player.findViewById(R.id.fastForwardButton));
        tap(player.findViewById(R.id.rewindButton));
        // One fast-forward followed by one rewind should leave the player 15 seconds past where it
        // was, give or take 500 ms.
        assertEquals(before + 15_000, MediaPlayerService.player.getCurrentPosition(), 500);
        // The service is torn down here, before stop() closes the activity.
        service.destroy();
    }

    @Test
    public void sermonDatesAreReadFromTheEnglishFeedOnAGermanDevice() throws Exception {
        // The device locale is saved so the finally block can restore it; without that, later
        // tests in the same JVM would render German month names.
        Locale device = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            // The feed is reopened after the switch, so the English dates are read and then
            // formatted under the German default, which gives "März".
            Sermons.openMediaWithFeed(activity);
            tap(tile("Steadfast"));
            assertEquals(Arrays.asList("Back", "Steadfast", "Anchored in Hope", "März 17 2024 | Pastor Daniel Reyes", "When the Storm Comes",
                    "März 10 2024 | Pastor Daniel Reyes", "Built on the Rock", "März 03 2024 | Pastor Michelle Reyes"),
                    texts(MainActivity.mediaSermonsFragment.getView()));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void closingTheAppAsThePlayerOpensStartsNoPlayback() {
        openSermon("Steadfast", "When the Storm Comes");
        tap(MainActivity.mediaSermonDetails.getView().findViewById(800));
        assertSame(MainActivity.mediaPlayerFragment, shown(activity));
        // The activity is torn down right after the player appears and before the 500 ms of
        // idling, so the app must not go on to send PLAY_MUSIC.
        app.pause().stop().destroy();
        idle(500);
        assertEquals(0, Sermons.sent("PLAY_MUSIC"));
    }

    @Test
    public void shareSendsTheVideoLinkOrElseTheAudioLink() {
        openSermon("Steadfast", "When the Storm Comes");
        // This sermon has a video link, so the shared text carries the video link and not the
        // audio link.
        tap(activity.findViewById(R.id.shareButton));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Here's a message I like from Revive Church: https://vimeo.com/912345678",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Back twice: from the details screen to the sermon list, then from the list to the series
        // grid.
        tap(activity.findViewById(R.id.backToSeriesButton));
        assertSame(MainActivity.mediaSermonsFragment, shown(activity));
        tap(activity.findViewById(R.id.backToSeriesButton));
        assertSame(MainActivity.mediaFragment, shown(activity));
        // This sermon has no video link, so the share falls back to the audio URL stored in
        // chosenSermonAudio.
        openSermon("Rooted", "Planted by Streams");
        tap(activity.findViewById(R.id.shareButton));
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Here's a message I like from Revive Church: " + MainActivity.chosenSermonAudio,
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(MainActivity.chosenSermonAudio.endsWith("2024-02-18-planted-by-streams.mp3"));
    }

    @Test
    public void standAloneSermonsAreListedUnderTheirTile() {
        tap(tile("Stand Alone"));
        assertEquals(Arrays.asList("Back", "Stand Alone", "A Table for Everyone", "Feb 25 2024 | Rev. Samuel Okafor"),
                texts(MainActivity.mediaSermonsFragment.getView()));
    }

    @Test
    public void aSeriesWhoseImageFailsKeepsThePlaceholder() {
        // Each seriesBitmapArray entry is an Object[] holding the bitmap at index 1; index 0 is
        // Steadfast and index 3 is Advent, matching the tile order.
        Bitmap advent = (Bitmap) MainActivity.seriesBitmapArray.get(3)[1];
        Bitmap steadfast = (Bitmap) MainActivity.seriesBitmapArray.get(0)[1];
        assertNotNull(advent);
        // sameAs compares pixels, so this proves Advent still holds the decoded placeholder image.
        assertTrue(advent.sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.revive_placeholder)));
        assertTrue(!steadfast.sameAs(advent));
        // The tile's first child is its ImageView; assertSame requires the very Bitmap object from
        // the array to be on screen, not an equal copy.
        assertSame(steadfast, ((BitmapDrawable) ((ImageView) ((LinearLayout) tile("Steadfast")).getChildAt(0)).getDrawable()).getBitmap());
    }
}
