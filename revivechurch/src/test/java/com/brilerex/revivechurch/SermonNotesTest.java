/*
 * Tests the sermon notes flow: NewYouVersionService finding this week's event and its notes, the
 * Notes tab listing them, note taking, zoom, e-mail and file export, and SermonService as fallback
 * and source of the live sermon screen. start resets the static fields of the services,
 * MainActivity and SermonNotesListFragment that these tests read, then gets a ReviveChurchServer
 * from Host and launches the activity. run executes a service directly and waits on Host.settle,
 * while started only reads the queue of services the app itself asked to start. restart ends the
 * activity and clears the in-memory notes, so anything seen after it must come from storage.
 */
package com.brilerex.revivechurch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.revivechurch.ReviveChurchServer;

@RunWith(RobolectricTestRunner.class)
public class SermonNotesTest {
    /**
     * The event link NewYouVersionService is expected to settle on; it also feeds SermonService
     * this week's event.
     */
    private static final String THIS_WEEK = "https://www.bible.com/events/48213";

    private ReviveChurchServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // what a fresh process holds
        NewYouVersionService.foundLink = false;
        NewYouVersionService.newYouVersionLinkToUse = "";
        NewYouVersionService.notesTitle = "";
        NewYouVersionService.notes = new ArrayList<String>();
        SermonNotesListFragment.notesMap.clear();
        MainActivity.noSermonAvailable = false;
        MainActivity.sermonShowing = false;
        // Zoom starts at level "0"; the zoom test expects "1" after two zoom-ins and one zoom-out.
        MainActivity.zoomLevel = "0";
        server = Host.server();
        // The server is up before the activity launches.
        launch();
    }

    @After
    public void stop() {
        // The activity closes before the server stops.
        controller.close();
        server.stop();
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** The process ends with the app; the next one starts with no notes in memory. */
    private void restart() {
        // A full lifecycle teardown, so onPause runs and saves notes as it does when the app is
        // left.
        controller.pause().stop().destroy();
        SermonNotesListFragment.notesMap.clear();
        launch();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void run(Class<? extends Service> service) throws Exception {
        // Each call builds a new service instance and calls onStartCommand directly; it does not
        // consume the queue that started() reads.
        Robolectric.buildService(service).create().startCommand(0, 1);
        Host.settle();
    }

    private static boolean started(Class<? extends Service> service) {
        // Consumes the queue up to and including the first match; intents for other services
        // before it are dropped, and a second call finds only later starts.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.replaceThisSilly);
    }

    private LinearLayout notesTab() {
        ((LinearLayout) activity.findViewById(R.id.tabBarLinearLayout)).findViewWithTag(1).performClick();
        idle();
        // Fails fast if the tab tagged 1 did not bring up the notes list fragment.
        assertSame(MainActivity.sermonNotesListFragment, shown());
        return shown().getView().findViewById(R.id.notesList);
    }

    /**
     * Depth-first: each TextView contributes its text and a newline, so a point row holding the
     * point and an EditText note reads "point\nnote\n"; any other non-group view gives "".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        // The instanceof check in the loop condition makes a plain View contribute an empty
        // string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private void takeNote(View screen, View row, String note) {
        row.performClick();
        idle();
        // Tapping a row must open the note editor before the note is typed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noteEditor).getVisibility());
        ((EditText) screen.findViewById(R.id.noteText)).setText(note);
    }

    @Test
    public void notesLinkFoundThenListThenNoteSavedAndRestoredAfterRestart() throws Exception {
        run(NewYouVersionService.class);
        assertTrue(NewYouVersionService.foundLink);
        assertFalse(NewYouVersionService.findingLink);
        assertEquals(THIS_WEEK, NewYouVersionService.newYouVersionLinkToUse);

        LinearLayout list = notesTab();
        // Four rows: the title and three points, as the texts below show.
        assertEquals(4, list.getChildCount());
        assertEquals("Anchored in Hope\n"
                + "Hope is an anchor for the soul, firm and secure (Hebrews 6:19).\n"
                + "Our hope rests on God's promise, not on our circumstances.\n"
                + "Hold on to hope together: encourage one another daily (Hebrews 3:13).\n", texts(list));

        takeNote(shown().getView(), list.getChildAt(2), "Trust the promise");
        assertTrue(SermonNotesListFragment.takingNote);
        // Back closes the editor, with the typed note kept on its row, instead of leaving the
        // activity.
        activity.onBackPressed();
        assertFalse(SermonNotesListFragment.takingNote);
        assertEquals(View.GONE, shown().getView().findViewById(R.id.noteEditor).getVisibility());
        assertTrue(texts(list.getChildAt(2)).endsWith("Trust the promise\n"));

        restart();
        // Pause overwrites the stored notes with notesMap, so if the second launch paused with an
        // empty map the note would be lost; the last assertion catches that.
        restart(); // the app was left again before its Notes tab was opened
        run(NewYouVersionService.class);
        assertEquals("Our hope rests on God's promise, not on our circumstances.\nTrust the promise\n",
                texts(notesTab().getChildAt(2)));
    }

    @Test
    public void zoomSizesTheNotesAndIsKept() throws Exception {
        run(NewYouVersionService.class);
        // Child 1 is the first point's row; its child 0 is the point text.
        TextView point = (TextView) ((ViewGroup) notesTab().getChildAt(1)).getChildAt(0);
        float size = point.getTextSize();
        // Level goes 0 to 1 to 2, then back to 1, the value checked in preferences below.
        activity.zoomInNotesPressed(null);
        activity.zoomInNotesPressed(null);
        activity.zoomOutNotesPressed(null);
        // Looked up again because zooming may rebuild the rows.
        point = (TextView) ((ViewGroup) ((ViewGroup) shown().getView().findViewById(R.id.notesList)).getChildAt(1)).getChildAt(0);
        assertTrue(point.getTextSize() > size);
        assertEquals("1", activity.getSharedPreferences("painesvillePrefs", 0).getString("zoom", ""));
    }

    @Test
    public void notesGoByEmailAndToAFileOnceStorageIsAllowed() throws Exception {
        run(NewYouVersionService.class);
        LinearLayout list = notesTab();
        takeNote(shown().getView(), list.getChildAt(1), "An anchor holds in the storm");
        shown().getView().findViewById(R.id.noteDone).performClick();

        activity.emailNotesPressed(null);
        // The started activity carries the ACTION_SEND intent in EXTRA_INTENT, as a chooser does.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Sermon Notes: Anchored in Hope", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        // Layout: title, blank line, each point with a "Notes: " line under it if noted, then a
        // blank line.
        assertTrue(text, text.startsWith("Anchored in Hope\n\nHope is an anchor for the soul, firm and secure (Hebrews 6:19).\n"
                + "Notes: An anchor holds in the storm\n\nOur hope rests"));

        activity.saveNotesPressed(null);
        idle();
        // Without permission, saving only requests it with code 2 and writes no file.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Sermon Notes Anchored in Hope.txt");
        assertFalse(saved.exists());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The file gets exactly the text that was e-mailed.
        assertEquals(text, Files.readString(saved.toPath()));
    }

    @Test
    public void unreadableNotesFallBackToTheSermonServiceWhichFailsOffline() throws Exception {
        // With the server down NewYouVersionService finds no link and starts SermonService as a
        // fallback.
        server.stop();
        run(NewYouVersionService.class);
        assertFalse(NewYouVersionService.foundLink);
        assertFalse(NewYouVersionService.findingLink);
        assertTrue(started(SermonService.class));
        run(SermonService.class);
        assertTrue(activity.failedToRetrieveSermon);
        assertFalse(SermonService.retrievingSermon);
        // A failed fetch sets failedToRetrieveSermon but not noSermonAvailable, so failure is not
        // shown as having no sermon.
        assertFalse(MainActivity.noSermonAvailable);
        // A new server, so stop() in @After has one to stop.
        server = Host.server();
    }

    @Test
    public void anEventThatIsOverMeansNoLiveSermon() throws Exception {
        NewYouVersionService.foundLink = true;
        // A preset link to another event, one SermonService treats as over.
        NewYouVersionService.newYouVersionLinkToUse = "https://www.bible.com/events/47961";
        run(SermonService.class);
        assertTrue(MainActivity.noSermonAvailable);
        assertFalse(SermonService.retrievingSermon);
        ((LinearLayout) activity.findViewById(R.id.tabBarLinearLayout)).findViewWithTag(1).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("There are currently no Live sermons.", shadowOf(dialog).getTitle().toString());
        // The dialog appears and the home fragment stays shown instead of the notes.
        assertSame(MainActivity.homeFragment, shown());
    }

    @Test
    public void liveSermonFromTheEventsServiceTakesNotesAndRefreshes() throws Exception {
        // Only the link is preset; SermonService itself sets foundLink.
        NewYouVersionService.newYouVersionLinkToUse = THIS_WEEK;
        run(SermonService.class);
        assertTrue(NewYouVersionService.foundLink);
        assertFalse(MainActivity.noSermonAvailable);

        activity.sendBroadcast(new Intent("SHOW_NOTES_DEEP"));
        // Moves the looper clock 500 ms, so work posted with a delay up to that runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertSame(MainActivity.sermonFragment, shown());
        View screen = shown().getView();
        LinearLayout points = screen.findViewById(R.id.sermonPoints);
        assertEquals(4, points.getChildCount());
        takeNote(screen, points.getChildAt(3), "Call Sam this week");
        assertTrue(SermonFragment.takingNote);
        screen.findViewById(R.id.noteDone).performClick();
        assertFalse(SermonFragment.takingNote);
        // The note is stored in notesMap under the exact text of its point.
        assertEquals("Call Sam this week", SermonNotesListFragment.notesMap.get(
                "Hold on to hope together: encourage one another daily (Hebrews 3:13)."));

        screen.findViewById(R.id.sermonRefresh).performClick();
        // Refresh shows the loading wheel and starts NewYouVersionService; running it hides the
        // wheel while the rebuilt points keep the note.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sermonLoadingWheel).getVisibility());
        assertTrue(started(NewYouVersionService.class));
        run(NewYouVersionService.class);
        assertEquals(View.GONE, screen.findViewById(R.id.sermonLoadingWheel).getVisibility());
        assertTrue(texts(points).endsWith("(Hebrews 3:13).\nCall Sam this week\n"));
    }
}
