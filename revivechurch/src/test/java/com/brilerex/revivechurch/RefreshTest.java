/*
 * Tests how MainActivity refreshes when resumed after a long absence or when the network returns,
 * how it handles a storage-permission result with request code 3, and how it saves notes on pause.
 * Each test gets a ReviveChurchServer from Host and a fully set-up activity, and close tears both
 * down. The started() helper empties the application's started-service queue, so a call just
 * before an action and another after it show only what that action started. resumeTwoHoursLater
 * backdates the static MainActivity.lastUpdate before a pause/resume cycle.
 */
package com.brilerex.revivechurch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.revivechurch.ReviveChurchServer;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
    /**
     * The expected start order; list equality compares order, so starting the same services in
     * another order fails the tests.
     */
    private static final List<String> SERVICES = Arrays.asList("NewYouVersionService", "PodcastService",
            "CalendarService", "LifeGroupService", "PrayerAdminService", "HashtagService",
            "FacebookService", "PhotoService");

    private ReviveChurchServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        server = Host.server();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        // Closed in reverse order of launch: the activity goes before the server it may still be
        // talking to.
        controller.close();
        server.stop();
        CalendarTest.forgetCalendar();
    }

    private void idle() {
        // Runs the tasks already queued on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The simple names of the services started since the last call. */
    private static List<String> started() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<String> names = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so the loop empties the queue and
        // an immediate second call returns an empty list.
        for (Intent next; (next = app.getNextStartedService()) != null; ) {
            // The short name is relative to the app package and starts with a dot, e.g.
            // ".PodcastService", which becomes "PodcastService".
            names.add(next.getComponent().getShortClassName().replace(".", ""));
        }
        return names;
    }

    private void resumeTwoHoursLater() {
        // 7,200,001 ms is two hours (7,200,000 ms) plus one, so the time since lastUpdate is just
        // past two hours.
        MainActivity.lastUpdate = System.currentTimeMillis() - 7200001;
        // Drops services started before the resume, so the caller's next started() sees only what
        // the resume started.
        started();
        controller.pause().resume();
        idle();
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; a connected Wi-Fi NetworkInfo reads as online.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void afterTwoHoursResumeReloadsAndBlanksTheCalendarUntilItIsBack() throws Exception {
        ((ViewGroup) activity.findViewById(R.id.tabBarLinearLayout)).findViewWithTag(4).performClick();
        idle();
        CalendarTest.loadCalendar();
        assertEquals(4, CalendarTest.rows().getChildCount());

        resumeTwoHoursLater();
        assertEquals(SERVICES, started());
        // After the stale resume the calendar rows are gone until the calendar is loaded again.
        assertEquals(null, CalendarTest.rows());
        CalendarTest.loadCalendar();
        assertEquals(4, CalendarTest.rows().getChildCount());
    }

    @Test
    public void offlineResumeWaitsAndTheNetworkComingBackRetries() {
        setNetwork(false);
        resumeTwoHoursLater();
        assertTrue(activity.waitingForConnection);
        // Offline, the resume starts nothing and only sets waitingForConnection.
        assertEquals(Arrays.asList(), started());

        setNetwork(true);
        // idle() lets the registered receiver handle the broadcast before the assertions.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(activity.waitingForConnection);
        assertEquals(SERVICES, started());
        // A second connectivity broadcast once no longer waiting must start nothing, so the retry
        // happens once per wait.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(Arrays.asList(), started());
    }

    @Test
    public void aGrantedStoragePermissionGoesOnToThePicture() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Dialog before = ShadowDialog.getLatestDialog();
        // A denial with request code 3 shows no new dialog; only a grant goes on to the
        // picture-source chooser.
        activity.onRequestPermissionsResult(3, storage, new int[] {PackageManager.PERMISSION_DENIED});
        assertSame(before, ShadowDialog.getLatestDialog());
        activity.onRequestPermissionsResult(3, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please Choose A Picture Source", shadowOf(source).getTitle().toString());
    }

    @Test
    public void notesAreSavedOnPause() {
        SharedPreferences notes = activity.getSharedPreferences("mosaicCincyNotes", Context.MODE_PRIVATE);
        // A key absent from notesMap: its removal on pause shows the saved notes replace the
        // stored ones rather than merge with them.
        notes.edit().putString("deleted note", "gone").commit();
        SermonNotesListFragment.notesMap.put("Rooted 3", "Roots before fruit");
        try {
            controller.pause();
            assertEquals("Roots before fruit", notes.getString("Rooted 3", null));
            assertFalse(notes.contains("deleted note"));
        } finally {
            SermonNotesListFragment.notesMap.remove("Rooted 3");
            controller.resume();
        }
    }
}
