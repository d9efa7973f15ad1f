/*
 * Robolectric tests of the prayer wall driven through a ChurchActivity built per test: the list
 * and a request's detail, posting a request, committing to pray once per device, adding a comment,
 * and moving commits kept in the settings into a new database. Setup starts the server from Host,
 * waits for the application's async init, deletes stored commits, builds the activity and selects
 * the prayer area; teardown closes the activity and stops the server. Helpers read the fragment in
 * the content frame, tap rows by their text, fire pull-to-refresh through the SwipeRefreshLayout's
 * private listener, and run repository calls on a worker thread. Posts, commits and comments show
 * only after a refresh, so tests go back and pull before checking.
 */
package com.vallenor.library.features.prayerwall;

import static com.vallenor.library.features.events.ChurchScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.vallenor.library.AppDatabase;
import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Host;
import com.vallenor.library.LibApplication;
import com.vallenor.library.R;
import com.vallenor.library.area.PrayerWallArea;
import com.vallenor.library.downloadManager.DownloadManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.vallenor.VallenorServer;

/**
 * The sample church's prayer wall (area "prayer") against the stand-in's PrayerWallPart: the list and a request's
 * detail, a new request, committing to pray and a comment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PrayerWallTest {

    /**
     * Started before each test and handed to Host.stop after it.
     */
    private VallenorServer server;
    private ActivityController<ChurchActivity> screen;
    private ChurchActivity activity;

    @Before
    public void openPrayerWall() throws Exception {
        server = Host.server();
        Host.forgetChurch();
        // commits of an earlier test in this process
        LibApplication app = LibApplication.getInstance();
        // Polls up to 400 rounds of 50 ms, about 20 s, until async init reports a result (null
        // means not finished), idling the main looper each round so its posted work runs.
        for (int i = 0; i < 400 && app.isAsyncInitializedSucessfully() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Deleting the commits runs off the main thread and after init, so each test starts with
        // no device commits.
        onWorker(() -> PrayerWallRepository.INSTANCE.deletePrayerWallPostCommits());
        screen = Robolectric.buildActivity(ChurchActivity.class).setup();
        activity = screen.get();
        // Up to ten settle rounds until the activity has a current area, so selectArea runs after
        // the first area is in place.
        for (int i = 0; i < 10 && activity.getCurrentArea() == null; i++) {
            Host.settle();
        }
        activity.selectArea("prayer");
        Host.settle();
    }

    @After
    public void stop() {
        screen.close();
        Host.stop(server);
    }

    /**
     * Blocks until the job ends; get rethrows the job's exception wrapped in ExecutionException,
     * so a failing repository call fails the test.
     */
    private static void onWorker(Runnable job) throws Exception {
        Executors.newSingleThreadExecutor().submit(job).get();
    }

    private View content() {
        // Whatever fragment fills the content frame at the moment; requireView throws if it has no
        // view yet.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return fragment.requireView();
    }

    /** Taps the list row showing the text. */
    private void tapRow(String text) throws InterruptedException {
        // Only rows attached as children are searched, so a row scrolled out of view is not found;
        // the error then lists what was shown.
        RecyclerView list = content().findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\" in:\n" + texts(list));
    }

    /** The pull-to-refresh gesture's end: the list asks for its feed anew. */
    private void pullToRefresh() throws Exception {
        // The refresh listener is a private field, read by reflection and called directly, so the
        // drag gesture itself is skipped; it depends on the field being named mListener.
        SwipeRefreshLayout swipe = content().findViewById(R.id.swipe_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Host.settle();
    }

    /**
     * Sets the text on the EditText inside the TextInputLayout with that id.
     */
    private void type(View root, int layoutId, String text) {
        ((TextInputLayout) root.findViewById(layoutId)).getEditText().setText(text);
    }

    /**
     * Goes back through the dispatcher, as the system back button would, then settles.
     */
    private void back() throws InterruptedException {
        activity.getOnBackPressedDispatcher().onBackPressed();
        Host.settle();
    }

    @Test
    public void listShowsTheRequestsAndARequestItsDetail() throws Exception {
        String list = texts(content());
        assertTrue(list, list.contains("For the families of the food drive"));
        assertTrue(list, list.contains("Healing for my mother"));

        tapRow("For the families of the food drive");
        View detail = content();
        // A pray-count view is present only on the detail screen, so this proves the tap left the
        // list.
        assertTrue(detail.findViewById(R.id.prayerwall_pray_count) != null);
        String shown = texts(detail);
        assertTrue(shown, shown.contains("that they find work before Christmas"));
        assertTrue(shown, shown.contains("Praying with you."));
        // The count text begins with the number; matching 4 followed by a space keeps 40 or 41
        // from passing.
        assertTrue(shown, ((TextView) detail.findViewById(R.id.prayerwall_pray_count)).getText().toString().startsWith("4 "));
    }

    @Test
    public void aPostedRequestAppearsOnTheWall() throws Exception {
        View wall = content();
        View form = wall.findViewById(R.id.prayerwallTitle);
        // isShown also checks ancestors, so the form counts as hidden until the new-post button
        // opens it.
        assertFalse(form.isShown());
        wall.findViewById(R.id.new_post_button).performClick();
        Host.settle();
        assertTrue(form.isShown());
        type(wall, R.id.prayerwallTitle, "Safe travels");
        type(wall, R.id.prayerwallAuthor, "Robin Example");
        type(wall, R.id.prayerwallDetails, "For everyone driving home for the holidays.");
        wall.findViewById(R.id.sendPostButton).performClick();
        Host.settle();
        assertFalse(form.isShown());
        // The typed author name is remembered per church, here under church 42.
        assertEquals("Robin Example", PrayerWallArea.getUsername("42"));

        // The new request shows only after a refresh fetches the wall again.
        pullToRefresh();
        tapRow("Safe travels");
        String shown = texts(content());
        assertTrue(shown, shown.contains("For everyone driving home for the holidays."));
        assertTrue(shown, shown.contains("Robin Example"));
    }

    @Test
    public void commitToPrayCountsOncePerDevice() throws Exception {
        tapRow("Healing for my mother");
        View detail = content();
        View commit = detail.findViewById(R.id.button_commit_to_pray);
        assertTrue(commit.isEnabled());
        commit.performClick();
        Host.settle();
        // After the commit the count reads 3 and the button is disabled, so the same device cannot
        // count twice.
        assertTrue(((TextView) detail.findViewById(R.id.prayerwall_pray_count)).getText().toString().startsWith("3 "));
        assertFalse(commit.isEnabled());

        // The wall loaded anew still knows this device prays for the request (its commit in the database)
        back();
        pullToRefresh();
        tapRow("Healing for my mother");
        detail = content();
        assertTrue(((TextView) detail.findViewById(R.id.prayerwall_pray_count)).getText().toString().startsWith("3 "));
        assertFalse(detail.findViewById(R.id.button_commit_to_pray).isEnabled());
        // Array slots let the worker lambda hand results back, since a lambda cannot assign local
        // variables.
        boolean[] committed = new boolean[2];
        onWorker(() -> {
            // Commits are kept per church: the same post id under church 43 stays uncommitted.
            committed[0] = PrayerWallRepository.INSTANCE.isPrayerWallRequestCommitted("42", "post-surgery");
            committed[1] = PrayerWallRepository.INSTANCE.isPrayerWallRequestCommitted("43", "post-surgery");
        });
        assertTrue(committed[0]);
        assertFalse(committed[1]);
    }

    @Test
    public void aCommentShowsUnderTheRequest() throws Exception {
        tapRow("Healing for my mother");
        View detail = content();
        View sheet = detail.findViewById(R.id.comment);
        assertFalse(sheet.isShown());
        detail.findViewById(R.id.new_comment_button).performClick();
        Host.settle();
        assertTrue(sheet.isShown());
        type(detail, R.id.comment, "We are with you on Tuesday.");
        detail.findViewById(R.id.sendCommentButton).performClick();
        Host.settle();
        assertFalse(sheet.isShown());

        back();
        pullToRefresh();
        tapRow("Healing for my mother");
        String shown = texts(content().findViewById(R.id.comments_list));
        assertTrue(shown, shown.contains("We are with you on Tuesday."));
    }

    /** A first start of the new database moves the commits the settings kept (without their church) into it. */
    @Test
    public void commitsKeptInTheSettingsMoveIntoANewDatabase() throws Exception {
        LibApplication app = LibApplication.getInstance();
        // commit() writes synchronously, so the set is stored before the database is rebuilt.
        app.getSettings().edit().putStringSet("PREFS_PRAYERWALL_COMMITTED", Collections.singleton("post-surgery")).commit();
        // A new process with no database file yet. The database is opened anew on this test's application: the
        // repository (a Kotlin object) still holds the application of the first test in this JVM, whose file,
        // still there, would be opened without running the on-create callback that moves the settings.
        Field instance = AppDatabase.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Closing the old instance, clearing the static field and deleting the file under the
        // companion's lock makes AppDatabase.get build a fresh database and run its create
        // callback.
        synchronized (AppDatabase.Companion) {
            ((AppDatabase) instance.get(null)).close();
            instance.set(null, null);
            app.deleteDatabase("database-name");
            AppDatabase.get(app);
        }

        // The moved commit counts under every church checked (42 and 70), since the settings held
        // no church; a post id not in the set stays uncommitted.
        boolean[] committed = new boolean[3];
        onWorker(() -> {
            committed[0] = PrayerWallRepository.INSTANCE.isPrayerWallRequestCommitted("42", "post-surgery");
            committed[1] = PrayerWallRepository.INSTANCE.isPrayerWallRequestCommitted("70", "post-surgery");
            committed[2] = PrayerWallRepository.INSTANCE.isPrayerWallRequestCommitted("42", "post-harvest");
        });
        assertTrue(committed[0]);
        assertTrue(committed[1]);
        assertFalse(committed[2]);
        // The settings key is removed once its commits have moved.
        assertFalse(app.getSettings().contains("PREFS_PRAYERWALL_COMMITTED"));

        // the app's download manager holds a table of the database closed above: one on the new database, as a start
        DownloadManager manager = new DownloadManager(app);
        Field downloads = LibApplication.class.getDeclaredField("downloadManager");
        downloads.setAccessible(true);
        downloads.set(app, manager);
        onWorker(() -> manager.init(app.getHomeChurchId()));
    }
}
