/*
 * Robolectric tests of the events screen served by ReviveChurchServer. Before each test the server
 * starts, CalendarService's static state is cleared, MainActivity launches and tab 4 is tapped to
 * show calendarListFragment. loadCalendar runs CalendarService directly and waits for its
 * background work, and rows() then walks the fragment's views to the group of event rows inside a
 * ScrollView. The tests check the row texts, the intents that row buttons and detail dialogs send,
 * and that a failed load leaves earlier events in place.
 */
package com.brilerex.revivechurch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.revivechurch.ReviveChurchServer;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private ReviveChurchServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void showEvents() {
        // Started before the activity so the revivechurch.server property is already set when the
        // app makes its first fetch.
        server = Host.server();
        // Cleared before setup because the fragment builds its rows from whatever the static
        // calendarArray already holds.
        forgetCalendar();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((ViewGroup) activity.findViewById(R.id.tabBarLinearLayout)).findViewWithTag(4).performClick();
        // Runs the fragment transaction the click posted, so the fragment is in place before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(MainActivity.calendarListFragment,
                activity.getSupportFragmentManager().findFragmentById(R.id.replaceThisSilly));
    }

    @After
    public void close() {
        controller.close();
        server.stop();
        // Cleared again afterwards so a loaded calendar does not leak into the next test class
        // through the static fields.
        forgetCalendar();
    }

    /** Leaves no calendar behind for the tests that follow (a loaded one takes the swipes over its rows). */
    static void forgetCalendar() {
        CalendarService.gotCalendar = false;
        CalendarService.calendarArray = new ArrayList<>();
    }

    static void loadCalendar() throws Exception {
        // The service is built and started by hand with start id 1, outside the activity;
        // Host.settle then lets its background fetch post back.
        Robolectric.buildService(CalendarService.class).create().startCommand(0, 1);
        Host.settle();
    }

    /** The event rows on screen, or null while the spinner shows. */
    static ViewGroup rows() {
        ViewGroup content = MainActivity.calendarListFragment.getView().findViewById(R.id.addToScrollActualMedia);
        // With no child yet, or a ScrollView that is still empty, the screen is in its spinner
        // state, so null is returned.
        if (content.getChildCount() == 0 || ((ScrollView) content.getChildAt(0)).getChildCount() == 0) {
            return null;
        }
        return (ViewGroup) ((ScrollView) content.getChildAt(0)).getChildAt(0);
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // Empty TextViews add nothing and each non-empty one ends with "|", so a row reads
            // like "Mar|24|title|times|".
            return ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + "|" : "";
        }
        StringBuilder all = new StringBuilder();
        // The instanceof test in the loop condition makes a plain View that is not a group return
        // "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private Intent next() {
        // Idling first lets a click's posted startActivity run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent chosen() {
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Links and email open through a chooser, so this checks the chooser action and returns
        // the intent wrapped in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private AlertDialog details(int row) {
        // A row's details view is tagged 350 plus its index: row 2 is tag 352.
        rows().findViewWithTag(350 + row).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void calendarLoadsIntoTheEventsScreen() throws Exception {
        // Nothing is loaded yet, so the fragment still shows its spinner.
        assertEquals(null, rows());
        loadCalendar();
        assertEquals(4, rows().getChildCount());
        assertEquals("Mar|24|Sunday Worship Gathering|10:30 AM to 12:00 PM|", texts(rows().getChildAt(0)));
        assertEquals("Apr|5|Women's Night of Worship|7:00 PM to 9:00 PM|", texts(rows().getChildAt(1)));
        // Row 1 has an extra button tagged 11351, clicked below to get the same chooser as its
        // dialog's button; row 2 has no 11352.
        assertTrue(rows().getChildAt(1).findViewWithTag(11351) != null);
        assertTrue(rows().getChildAt(2).findViewWithTag(11352) == null);
    }

    @Test
    public void aRowsButtonsSendTheirIntents() throws Exception {
        loadCalendar();
        // Tag 1350 is row 0's add-to-calendar button, which sends ACTION_EDIT with the event MIME
        // type and times.
        rows().findViewWithTag(1350).performClick();
        Intent add = next();
        // The expected times are parsed in the default time zone, so the comparison holds wherever
        // the test runs.
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(Intent.ACTION_EDIT, add.getAction());
        assertEquals("vnd.android.cursor.item/event", add.getType());
        assertEquals(local.parse("2024-03-24 10:30").getTime(), add.getLongExtra("beginTime", 0));
        assertEquals(local.parse("2024-03-24 12:00").getTime(), add.getLongExtra("endTime", 0));
        assertEquals("Sunday Worship Gathering", add.getStringExtra("title"));

        AlertDialog plain = details(0);
        assertEquals("Sunday Worship Gathering", shadowOf(plain).getTitle().toString());
        assertTrue(shadowOf(plain).getMessage().toString().startsWith("Palm Sunday"));
        // Row 0 has no link or email, so its dialog hides the positive button.
        assertEquals(View.GONE, plain.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        plain.dismiss();

        details(1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("https://church.example/events/womens-night/rsvp", chosen().getDataString());
        rows().findViewWithTag(11351).performClick();
        assertEquals("https://church.example/events/womens-night/rsvp", chosen().getDataString());

        // Row 2's button is labelled Email and sends SENDTO, whose scheme-specific part is the
        // address.
        AlertDialog email = details(2);
        assertEquals("Email", email.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent mail = chosen();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("baptism@church.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Contacting about Baptism Class", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        AlertDialog link = details(3);
        assertEquals("Sign Up", link.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        link.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent view = chosen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://church.example/events/serve-day", view.getDataString());
    }

    @Test
    public void aFailedLoadKeepsTheEventsAlreadyShown() throws Exception {
        // With the server down before the first load, gotCalendar stays false and the spinner
        // stays up.
        server.stop();
        loadCalendar();
        assertFalse(CalendarService.gotCalendar);
        assertEquals(null, rows());

        // A new server binds a new port and server() updates the property; the load succeeds, then
        // the server stops, the screen is blanked, and the next failing load still brings back all
        // four kept events.
        server = Host.server();
        loadCalendar();
        server.stop();
        MainActivity.calendarListFragment.blankCalendar();
        assertEquals(null, rows());
        loadCalendar();
        assertEquals(4, CalendarService.calendarArray.size());
        assertEquals(4, rows().getChildCount());
    }
}
