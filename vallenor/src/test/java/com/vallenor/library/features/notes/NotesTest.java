/*
 * Robolectric tests of the sermon notes area: the list built from the feed, a note's page in a
 * WebView, and the JavaScript bridge notesInterface that stores, returns, mails and saves the
 * notes typed on it. Setup waits for the application's async start, clears saved notes on a worker
 * thread and opens the notes list. Because Robolectric's WebView runs no page, tests fire the
 * client's start and finish callbacks by hand and call the bridge by reflection. One test closes
 * and reopens the screen to show that notes come back from the database.
 */
package com.vallenor.library.features.notes;

import static com.vallenor.library.features.events.ChurchScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Host;
import com.vallenor.library.LibApplication;
import com.vallenor.library.R;
import com.vallenor.library.area.NotesArea;
import com.vallenor.library.features.notes.db.SavedNote;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import stubs.vallenor.VallenorServer;

/**
 * The sample church's sermon notes (area "notes", the feed notes.json): the list, a note's fill-in page in the web
 * view, and the notes typed on it, kept through the page's bridge "notesInterface" in the database and given back
 * to the page when it is opened again after a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotesTest {
    /**
     * Page that the "Hope at Home" row opens; also the key its notes are stored and read under.
     */
    private static final String HOPE_3 = "https://feeds.service.example/churches/42/notes/hope-3.html";

    private VallenorServer server;
    private ActivityController<ChurchActivity> screen;
    private ChurchActivity activity;

    @Before
    public void start() throws Exception {
        server = Host.server();
        LibApplication app = LibApplication.getInstance();
        // Up to 200 polls of 50 ms until the async start has a result, null meaning it is still
        // running; the database is used right after, so it must be ready.
        for (int i = 0; i < 200 && app.isAsyncInitializedSucessfully() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Each test starts with no saved notes, cleared before the screen opens.
        onWorker(() -> app.getDatabase().savedNoteDao().deleteAll());
        openNotes();
    }

    @After
    public void stop() {
        screen.close();
        Host.stop(server);
    }

    /** A fresh church screen (the church loaded anew), on the notes list. */
    private void openNotes() throws Exception {
        // Forgetting the church makes the new activity load the church and its list from the feed
        // again, which the restart in aNoteTypedIsSavedAndRestored depends on.
        Host.forgetChurch();
        screen = Robolectric.buildActivity(ChurchActivity.class).setup();
        activity = screen.get();
        // Up to ten settle rounds for the first area to appear before switching to notes.
        for (int i = 0; i < 10 && activity.getCurrentArea() == null; i++) {
            Host.settle();
        }
        activity.selectArea("notes");
        Host.settle();
    }

    private static void onWorker(Runnable job) throws Exception {
        // The DAO call runs on a new single-thread executor, and get() blocks until it ends,
        // rethrowing any failure wrapped in ExecutionException, so a failing job fails the test.
        Executors.newSingleThreadExecutor().submit(job).get();
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void tapRow(String text) throws InterruptedException {
        RecyclerView list = content().requireView().findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row matches when its gathered text contains the string, and the first match is
            // clicked; with no match the error lists every text of the list.
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\" in:\n" + texts(list));
    }

    /** The web view's part once the page has loaded: its client hears of the start and the end. */
    private ShadowWebView pageLoaded(WebView web) {
        ShadowWebView shadow = shadowOf(web);
        String url = shadow.getLastLoadedUrl();
        // The client's start and finish callbacks get the last loaded URL as a real load would, so
        // the fragment runs its page-finished work, such as the script that fills in the notes.
        shadow.getWebViewClient().onPageStarted(web, url, null);
        shadow.getWebViewClient().onPageFinished(web, url);
        // Half a second of looper time for the work those callbacks post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadow;
    }

    /** What the page's script calls on the bridge "notesInterface". */
    private static Object bridge(ShadowWebView web, String method, Object... args) throws Exception {
        Object bridge = web.getJavascriptInterface("notesInterface");
        assertNotNull(bridge);
        // Every parameter type is String, so only a method whose parameters are all strings and
        // number args.length is found; setAccessible allows calling it even if it is not public.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getDeclaredMethod(method, types);
        m.setAccessible(true);
        return m.invoke(bridge, args);
    }

    @Test
    public void listShowsTheDatedNotesAndANoteOpensItsPage() throws Exception {
        String list = texts(content().requireView());
        assertTrue(list, list.contains("Hope at Rest"));
        assertTrue(list, list.contains("Hope at Home"));
        assertFalse(list, list.contains("left out"));

        tapRow("Hope at Home");
        assertTrue(content() instanceof NoteDetailFragment);
        WebView web = content().requireView().findViewById(R.id.webView);
        assertEquals(HOPE_3, shadowOf(web).getLastLoadedUrl());
        ShadowWebView page = pageLoaded(web);
        assertTrue(page.getLastEvaluatedJavascript(),
                page.getLastEvaluatedJavascript().contains("populateFillinNotes(notesInterface.getStoredNotes('" + HOPE_3 + "'))"));
        assertEquals(View.VISIBLE, content().requireView().findViewById(R.id.notes_button_group).getVisibility());
        // A URL with no stored notes gives an empty JSON object rather than null.
        assertEquals("{}", bridge(page, "getStoredNotes", "https://elsewhere.example/page.html"));
    }

    @Test
    public void aNoteTypedIsSavedAndRestored() throws Exception {
        tapRow("Hope at Home");
        ShadowWebView page = pageLoaded(content().requireView().findViewById(R.id.webView));
        String typed = "{\"blank1\":\"practised\",\"reflection\":\"Call Mum on Sunday\"}";
        // Calls the bridge as the page's script would, then reads the row back by the page URL on
        // a worker thread.
        bridge(page, "storeNotes", HOPE_3, typed);
        SavedNote[] saved = new SavedNote[1];
        onWorker(() -> saved[0] = LibApplication.getInstance().getDatabase().savedNoteDao().loadById(HOPE_3));
        assertEquals(typed, saved[0].getNote());

        // The app starts over: the list is read from the feed anew and the note comes back from the database
        screen.close();
        openNotes();
        tapRow("Hope at Home");
        page = pageLoaded(content().requireView().findViewById(R.id.webView));
        assertEquals(typed, bridge(page, "getStoredNotes", HOPE_3));
    }

    @Test
    public void theNotesAreMailedByThePageToTheAddressGiven() throws Exception {
        tapRow("Hope at Home");
        ShadowWebView page = pageLoaded(content().requireView().findViewById(R.id.webView));
        content().requireView().findViewById(R.id.email_notes_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's input is found by walking its decor view and taking the first EditText in
        // depth-first order.
        EditText address = firstEditText(dialog.getWindow().getDecorView());
        address.setText("robin@mail.example");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The address must reach the page's script and also be saved for church 42, where
        // NotesArea returns it.
        assertEquals("sendUserNotesToEmailFinal('robin@mail.example');", page.getLastEvaluatedJavascript());
        assertEquals("robin@mail.example", NotesArea.Companion.getEmail("42"));
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theNotesCopyIsSavedInDownloads() throws Exception {
        tapRow("Hope at Home");
        ShadowWebView page = pageLoaded(content().requireView().findViewById(R.id.webView));
        // the page's "save" hands the app the address of the copy (the page's .md) and the notes typed
        bridge(page, "saveNotes", "{\"url\":\"https://feeds.service.example/churches/42/notes/hope-3.md\","
                + "\"json\":\"{\\\"blank1\\\":\\\"practised\\\",\\\"reflection\\\":\\\"Call Mum\\\"}\"}");
        // The copy must land in a sermonNotes folder under the public Downloads directory.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "sermonNotes");
        // Up to ten settle rounds until the folder holds a file; listFiles returns null while the
        // folder does not exist.
        for (int i = 0; i < 10 && (copy.listFiles() == null || copy.listFiles().length == 0); i++) {
            Host.settle();
        }
        File[] files = copy.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().startsWith("Hope"));
        // The file holds the note's title as a heading, then one bullet per JSON field, key in
        // bold, in the order given.
        assertEquals("# Hope at Home\n\n- **blank1**: practised\n- **reflection**: Call Mum",
                new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
    }
}
