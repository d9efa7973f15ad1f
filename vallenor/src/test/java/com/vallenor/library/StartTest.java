/*
 * Exercises the app's start against a test server. It covers the launcher splash handing over to
 * the church screen and its home news list, pull-to-refresh on an outdated and on a current feed,
 * a failing background init, and the splash tap that skips the wait. It also checks how loading
 * the church document builds areas and rebuilds them on reload. setUp starts a server and calls
 * Host.forgetChurch before every test. Asynchronous work is awaited with waitUntil, which
 * alternates real sleeps, giving the app's threads time, with advancing the main looper so their
 * posted callbacks run. Most assertions follow such a wait.
 */
package com.vallenor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.area.HomeArea;
import com.vallenor.library.features.newsfeed.NewsFeedFragment;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.RecentEntry;
import com.vallenor.library.repository.ChurchRepository;
import com.vallenor.library.repository.IOUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.vallenor.VallenorServer;

/** The start: splash, church from the stand-in, the church screen with its home area; the splash's other ways. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * A single launcher intent shared by the tests that start the splash; none of them change it.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    // the sample church 42 of the stand-in's data files (info.service.example/churches/42.xml, its recent.xml)
    private static final String CHURCH_NAME = "Example Community Church";
    private static final int THEME_COLOR = 0xFF2E6B5E;
    private static final int NAV_BAR_COLOR = 0xFFFFFFFF;
    private static final String HOME_TITLE = "Welcome Home";
    /**
     * The number of entries the sample home feed holds; both refresh tests expect it unchanged
     * after a pull.
     */
    private static final int NEWS_COUNT = 6;
    private static final String FIRST_NEWS_TITLE = "Advent starts this Sunday";

    private VallenorServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        Host.forgetChurch();
    }

    @After
    public void tearDown() {
        Host.stop(server);
    }

    @Test
    public void launchShowsTheChurchWithItsHomeNews() throws Exception {
        // setup() runs create, start and resume, so the splash begins its work straight away.
        try (ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class, LAUNCHER).setup()) {
            // The splash starts the church screen itself; the test builds that screen from the
            // very intent it sent.
            Intent next = waitForStartedActivity();
            assertEquals(ChurchActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(splash.get().isFinishing());
            try (ActivityController<ChurchActivity> screen = Robolectric.buildActivity(ChurchActivity.class, next).setup()) {
                ChurchActivity activity = screen.get();
                RecyclerView list = waitForNewsList(activity);
                Church church = activity.getChurch();
                assertEquals(CHURCH_NAME, church.getName());
                assertEquals(THEME_COLOR, church.getThemeColor());
                assertEquals(NAV_BAR_COLOR, church.getNavBarColor());
                assertTrue(church.getHomeArea() instanceof HomeArea);
                // The home area must be the same object as the first entry of the area list, not
                // an equal copy.
                assertSame(church.getHomeArea(), church.getAreas().get(0));
                assertEquals(HOME_TITLE, activity.getTitle().toString());
                assertEquals(NEWS_COUNT, list.getAdapter().getItemCount());
                assertTrue(texts(list).contains(FIRST_NEWS_TITLE));
            }
        }
    }

    @Test
    public void pullToRefreshReplacesAnOutdatedFeed() throws Exception {
        try (ActivityController<ChurchActivity> screen = Robolectric.buildActivity(ChurchActivity.class).setup()) {
            RecyclerView list = waitForNewsList(screen.get());
            HomeArea home = (HomeArea) screen.get().getChurch().getHomeArea();
            RecentEntry first = home.getEntryAt(0);
            // Backdating the feed's last update to Date(0) makes it outdated. The pull then
            // replaces the entries with new objects that have the same ids and the same count.
            home.getEntries().setLastUpdate(new Date(0));
            pull(screen.get());
            assertNotSame(first, home.getEntryAt(0));
            assertEquals(first.getId(), home.getEntryAt(0).getId());
            assertEquals(NEWS_COUNT, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void pullOnAnUnchangedFeedKeepsItsEntries() throws Exception {
        try (ActivityController<ChurchActivity> screen = Robolectric.buildActivity(ChurchActivity.class).setup()) {
            RecyclerView list = waitForNewsList(screen.get());
            HomeArea home = (HomeArea) screen.get().getChurch().getHomeArea();
            RecentEntry first = home.getEntryAt(0);
            // Without backdating, the pull leaves the feed as it was: the first entry stays the
            // same object and the spinner ends off.
            SwipeRefreshLayout swipe = pull(screen.get());
            assertSame(first, home.getEntryAt(0));
            assertEquals(NEWS_COUNT, list.getAdapter().getItemCount());
            assertFalse(swipe.isRefreshing());
        }
    }

    @Test
    @Config(application = NoDatabaseApplication.class)
    public void failedInitShowsTheNoConnectivityDialogAndStays() throws Exception {
        try (ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class, LAUNCHER).setup()) {
            LibApplication app = (LibApplication) RuntimeEnvironment.getApplication();
            // Waits for both an init result and a current church, then settles, so the dialog
            // shown on failure is up before it is looked for.
            waitUntil(() -> app.isAsyncInitializedSucessfully() != null && ChurchRepository.getCurrentChurch() != null);
            Host.settle();
            // Boolean.FALSE rather than null means init finished and failed.
            assertEquals(Boolean.FALSE, app.isAsyncInitializedSucessfully());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .contains(app.getString(R.string.dialog_no_connectivity_title)));
            // Nothing is started and the splash stays open behind the dialog.
            assertNull(shadowOf(app).getNextStartedActivity());
            assertFalse(splash.get().isFinishing());
        }
    }

    @Test
    public void tapOnTheSplashSkipsTheWaitForTheChurch() throws Exception {
        LibApplication app = (LibApplication) RuntimeEnvironment.getApplication();
        Church loading = ChurchRepository.createChurch(app.getHomeChurchId());
        // holding the church keeps its load waiting
        synchronized (loading) {
            try (ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class, LAUNCHER).setup()) {
                waitUntil(() -> app.isAsyncInitializedSucessfully() != null);
                // Init is done, but the church load is held by the lock, so no screen has been
                // started yet.
                Host.settle();
                assertNull(shadowOf(app).getNextStartedActivity());
                // A tap on the splash background starts the church screen at once and finishes the
                // splash.
                splash.get().findViewById(R.id.splash_bg).performClick();
                assertEquals(ChurchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
                assertTrue(splash.get().isFinishing());
            }
        }
        // Once the lock is released, the load goes on; waiting for it here keeps it from running
        // into the next test.
        waitUntil(() -> ChurchRepository.getCurrentChurch() != null);
    }

    @Test
    public void anAreaOfUnknownTypeIsDropped() {
        LibApplication app = (LibApplication) RuntimeEnvironment.getApplication();
        // loadChurchFull returns the built church directly on the test thread, with no looper wait
        // needed.
        Church church = ChurchRepository.loadChurchFull(ChurchRepository.createChurch(app.getHomeChurchId()), IOUtils.SOURCE.LATEST_CONTENT);
        // "radio" is no type the builder knows; the areas around it are built
        assertNull(church.getAreaById("radio"));
        assertTrue(church.getAreaById("prayer-detail") != null);
        assertTrue(church.isLoaded());
    }

    @Test
    public void aReloadRebuildsAnAreaWhoseTypeChangedAndKeepsTheOthers() {
        LibApplication app = (LibApplication) RuntimeEnvironment.getApplication();
        Church church = ChurchRepository.loadChurchFull(ChurchRepository.createChurch(app.getHomeChurchId()), IOUtils.SOURCE.LATEST_CONTENT);
        // Kept so that, after the reload, the inbox area can be checked to be the same object.
        AbstractArea inbox = church.getAreaById("inbox");
        // the church's earlier document had its giving area as a web link
        church.deleteArea(church.getAreaById("giving"));
        church.addArea(app.getChurchAreaBuilder().buildArea(church, "link", "giving", null), -1);
        // With giving now a link area and the church's update set back to Date(0), the reload
        // below runs against an older church.
        church.setUpdated(new Date(0));

        ChurchRepository.loadChurchFull(church, IOUtils.SOURCE.LATEST_CONTENT);
        // After the reload the giving area is of type giving again, built from the document
        // instead of the link.
        assertEquals("giving", church.getAreaById("giving").getType());
        // the alerts area, listed under its type alias "inbox", is kept
        assertSame(inbox, church.getAreaById("inbox"));
    }

    /** An application whose database file can't be opened: the start's background init fails. */
    public static class NoDatabaseApplication extends LibApplication {
        /**
         * Created once on first use, so every getDatabase call returns the same database.
         */
        private AppDatabase database;

        @Override
        public AppDatabase getDatabase() {
            if (database == null) {
                // mkdirs puts a directory at the path Room is given as its database file, so
                // opening the database fails when it is first used.
                File notAFile = new File(getCacheDir(), "database-dir");
                notAFile.mkdirs();
                database = Room.databaseBuilder(this, AppDatabase.class, notAFile.getPath()).build();
            }
            return database;
        }
    }

    /**
     * Triggers a refresh the way a pull would. It turns the spinner on, then calls the layout's
     * private mListener, read by reflection because SwipeRefreshLayout has no public trigger. It
     * waits until the refresh turns the spinner off, then settles. getDeclaredField throws
     * NoSuchFieldException if that field is absent.
     */
    private static SwipeRefreshLayout pull(ChurchActivity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
        Host.settle();
        return swipe;
    }

    private static RecyclerView waitForNewsList(ChurchActivity activity) throws InterruptedException {
        // Both calls return null until a NewsFeedFragment with a view is in content_frame. The
        // wait also needs at least one entry in the adapter.
        waitUntil(() -> newsList(activity) != null && newsList(activity).getAdapter().getItemCount() > 0);
        return newsList(activity);
    }

    private static RecyclerView newsList(ChurchActivity activity) {
        Object shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        View view = shown instanceof NewsFeedFragment ? ((NewsFeedFragment) shown).getView() : null;
        return view != null ? view.findViewById(R.id.list) : null;
    }

    private static Intent waitForStartedActivity() throws InterruptedException {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it took. getNextStartedActivity
        // removes the intent from the queue, so a second call would give the next one or null.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Lets the app's threads work and the main looper run what they post, until done or 10 s. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of a 50 ms sleep, about 10 s of wall time. Each round also advances
        // the main looper 100 ms, running posted and delayed tasks. When time runs out it returns
        // without failing, and the caller's assertions report it.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Walks the view tree depth first, parent before children, and appends the text of every
     * TextView followed by a newline.
     */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
