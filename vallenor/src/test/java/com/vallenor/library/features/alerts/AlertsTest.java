/*
 * Drives the alerts area of church 42 through ChurchScreen and the app's database, checking the
 * list with its unread marks, the badge and unread count, an alert's detail, its link and menu,
 * and the read state kept after a restart. freshDatabase waits for the application's
 * initialization and then resets the AppDatabase singleton, so each test's screen builds its
 * database anew. The restart and settings tests end with showsTheSnowAlertRead, which opens a
 * fresh screen and expects row 0 read, row 1 unread and two unread alerts in total.
 */
package com.vallenor.library.features.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vallenor.library.AppDatabase;
import com.vallenor.library.LibApplication;
import com.vallenor.library.R;
import com.vallenor.library.area.AlertsArea;
import com.vallenor.library.features.events.ChurchScreen;
import com.vallenor.library.model.Alert;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The alerts (inbox) area of the sample church 42 (feed alerts.xml of the stand-in): the list with its unread marks,
 * the badge and the unread count, an alert's detail with its link and its read/unread menu, the read state kept in
 * the database (ReadAlert) across a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlertsTest {
    /**
     * Taken from Robolectric's running application; its badge counts, settings and view models are
     * what the tests read and set.
     */
    private final LibApplication app = (LibApplication) RuntimeEnvironment.getApplication();
    /**
     * Stays null if a test fails before opening a screen, which is why close() checks it.
     */
    private ChurchScreen screen;

    @Before
    public void freshDatabase() throws Exception {
        // Robolectric keeps the database singleton from test to test: each test opens its own file
        ChurchScreen.waitUntil(() -> app.isAsyncInitializedSucessfully() != null);
        endProcess();
    }

    @After
    public void close() {
        if (screen != null) {
            screen.close();
        }
    }

    @Test
    public void theInboxLoadsClearsTheBadgeCountsTheUnreadAndRefreshes() throws Exception {
        screen = ChurchScreen.open();
        // A badge of 2 is set before the inbox is selected; the assertion below expects 0, so
        // selecting the inbox clears it.
        app.newBadgeCountBroadcastMessage("42", 2);
        AlertsFragment fragment = (AlertsFragment) screen.select("alerts");
        RecyclerView list = screen.list();
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(ChurchScreen.texts(list).contains("Snow update"));
        // A visible readStatus marks an unread row; read rows show it INVISIBLE, as
        // showsTheSnowAlertRead checks.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.readStatus).getVisibility());
        assertEquals(0, app.getBadgetCount("42"));
        // Pending work runs before the LiveData is read; 3 means none of the three alerts is read
        // yet.
        screen.idle();
        assertEquals(Integer.valueOf(3), app.getUnreadAlertsViewModel().getUnreadAlerts().getValue());

        AlertsArea area = fragment.getArea();
        Alert first = area.getEntryAt(0);
        // A last update at the epoch makes the entries look stale, so the pull reloads them;
        // assertNotSame then proves a new Alert object replaced the first while the count stays 3.
        area.getEntries().setLastUpdate(new Date(0));
        screen.pull();
        assertNotSame(first, area.getEntryAt(0));
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void anAlertShowsItsDetailIsReadAndItsLinkOpens() throws Exception {
        screen = ChurchScreen.open();
        screen.select("alerts");
        RecyclerView list = screen.list();
        // Row 1 is the alert whose detail reads "We are live"; opening it marks it read.
        row(list, 1).performClick();
        // Waits for the view as well as the fragment, because requireView follows.
        ChurchScreen.waitUntil(() -> screen.content() instanceof AlertDetailFragment && screen.content().getView() != null);
        AlertDetailFragment detail = (AlertDetailFragment) screen.content();
        String texts = ChurchScreen.texts(detail.requireView());
        assertTrue(texts.contains("We are live"));
        assertTrue(texts.contains("The Family Service is streaming now."));
        Alert alert = detail.getSelectedItem();
        assertTrue(alert.isRead());

        View link = detail.requireView().findViewById(R.id.link);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        // The intent the link click started, as the screen recorded it.
        Intent page = screen.sent();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.church.example/live", page.getDataString());

        // the menu marks it unread again
        shadowOf(screen.activity).clickMenuItem(R.id.menu_alert_mark_unread);
        // Checks the same Alert object read above, so the menu action changes it in place.
        assertFalse(alert.isRead());
    }

    @Test
    public void theReadStateSurvivesARestart() throws Exception {
        screen = ChurchScreen.open();
        screen.select("alerts");
        // Row 0 is the alert with id alert-snow, the one checked below.
        row(screen.list(), 0).performClick();
        ChurchScreen.waitUntil(() -> screen.content() instanceof AlertDetailFragment);
        AlertsNotificationUtils utils = app.getAlertsNotificationUtils();
        // Read state is queried on a worker thread and polled until alert-snow is stored; only
        // then is the screen closed, so the restart finds the write finished.
        ChurchScreen.waitUntil(() -> onWorker(() -> utils.getReadAlerts("42")).contains("alert-snow"));
        screen.close();

        // a new process: the database opened anew from its file, the church loaded anew
        endProcess();
        showsTheSnowAlertRead();
    }

    @Test
    public void theReadAlertsTheSettingsKeptMoveIntoTheNewDatabase() throws Exception {
        // an update from the version that kept them in the settings: no database file yet
        app.deleteDatabase("database-name");
        // commit writes synchronously, so the old key is stored before the screen opens and moves
        // it into the new database.
        app.getSettings().edit().putStringSet("PREFS_READ_ALERTS_42", Set.of("alert-snow")).commit();
        showsTheSnowAlertRead();
        // After the move the old settings key is gone, so the move does not run twice.
        assertFalse(app.getSettings().contains("PREFS_READ_ALERTS_42"));
    }

    private void showsTheSnowAlertRead() throws Exception {
        screen = ChurchScreen.open();
        screen.select("alerts");
        RecyclerView list = screen.list();
        // Row 0 (alert-snow) is read, so its mark is INVISIBLE; row 1 is still unread and VISIBLE.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.readStatus).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.readStatus).getVisibility());
        screen.idle();
        // Three alerts minus the one read gives 2 unread.
        assertEquals(Integer.valueOf(2), app.getUnreadAlertsViewModel().getUnreadAlerts().getValue());
    }

    /** Closes the database the process holds and forgets it, as a process end does. */
    private static void endProcess() throws Exception {
        // Reads the private static sInstance by reflection; if the field's name changes,
        // getDeclaredField throws NoSuchFieldException and every test fails in setup.
        Field instance = AppDatabase.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        AppDatabase database = (AppDatabase) instance.get(null);
        if (database != null) {
            database.close();
        }
        // The field is static, so null serves as the target; clearing it makes the next access
        // build a new AppDatabase.
        instance.set(null, null);
    }

    private static View row(RecyclerView list, int position) {
        // findViewByPosition returns null for a position that is not laid out, and callers use the
        // result without a check.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static <T> T onWorker(Callable<T> work) {
        // A new single-thread executor per call, shut down in finally so its thread does not
        // outlive the call.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            // Waits at most 10 seconds; a timeout or an exception thrown by the work becomes an
            // AssertionError that fails the test.
            return worker.submit(work).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            worker.shutdown();
        }
    }
}
