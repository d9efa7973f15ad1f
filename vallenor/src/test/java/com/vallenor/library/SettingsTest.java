/*
 * Drives the church screen's settings areas against a test server started fresh for each test. The
 * areas covered are the push switch, the notification-group choice (both the dialog that opens
 * with the screen and the groups screen), the about link and the campus switch. Each test builds
 * its screen intent with church(app, CHURCH), usually adding an area id extra, and opens it in a
 * controller that try-with-resources closes. The tests then check two things: the app's saved
 * settings, and, through device, what the server holds for a token registered first. Every server
 * check comes only after pause().stop(), and the local setting checks come before it.
 */
package com.vallenor.library;

import static com.vallenor.library.PushTest.CHURCH;
import static com.vallenor.library.PushTest.church;
import static com.vallenor.library.PushTest.device;
import static com.vallenor.library.PushTest.freshApp;
import static com.vallenor.library.PushTest.open;
import static com.vallenor.library.PushTest.query;
import static com.vallenor.library.PushTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.vallenor.library.area.MultiCampusArea;
import com.vallenor.library.features.NotificationSettingsFragment;
import com.vallenor.library.model.Church;
import com.vallenor.library.notifications.FCMSession;
import com.vallenor.library.repository.ChurchRepository;

import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.vallenor.VallenorServer;

/** Settings: the push switch, notification groups (screen and new-groups dialog), campus switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Started in setUp before the app is created, and stopped in tearDown.
     */
    private VallenorServer server;
    private LibApplication app;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        app = freshApp();
    }

    @After
    public void tearDown() {
        Host.stop(server);
    }

    /**
     * Completes an FCM registration for token on the app, then returns device's result for that
     * token with the register action expected. Tests that later check push or groups on the server
     * call this first, so the token is known there.
     */
    private String registeredDevice(String token) throws Exception {
        FCMSession.onRegisterComplete(app, token);
        return device(server, token, "<lastAction>register</lastAction>");
    }

    /**
     * Measures and lays the list out to 1000 by 2000 pixels, because a ListView creates its row
     * views only in a layout pass; without it getChildAt in clickItem would return null. Throws
     * ClassCastException if the dialog is not an androidx AlertDialog.
     */
    private static ListView items(Dialog dialog) {
        ListView list = ((AlertDialog) dialog).getListView();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * Fires the list's item-click listener with the row view, its position and its adapter id.
     * Position must be a laid-out row, for example 1 for the second entry.
     */
    private static void clickItem(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void pushSwitchUnregistersAndRegistersTheDeviceWhenSettingsStop() throws Exception {
        // The server must already know the token; the switch then starts checked.
        registeredDevice("token-s");
        Intent settings = church(app, CHURCH).putExtra(LibApplication.XTRA_AREA_ID, "settings");
        try (ActivityController<ChurchActivity> screen = open(settings)) {
            CompoundButton push = screen.get().findViewById(R.id.settings_push_notifications);
            assertTrue(push.isChecked());

            // This first click turns push off locally; the server is asked only after the screen
            // has stopped.
            push.performClick();
            screen.pause().stop();
            device(server, "token-s", "<pushEnabled>false</pushEnabled>");
            assertFalse(app.getSettingsUtils().isPushNotificationsEnabled());

            // restart().resume() brings back the same activity instance, so push still refers to
            // the live switch, and the second click turns push on again.
            screen.restart().resume();
            push.performClick();
            assertTrue(app.getSettingsUtils().isPushNotificationsEnabled());
            screen.pause().stop();
            device(server, "token-s", "<pushEnabled>true</pushEnabled>");
        }
    }

    @Test
    public void theAboutTextOpensTheChurchsWebsite() throws Exception {
        Intent settings = church(app, CHURCH).putExtra(LibApplication.XTRA_AREA_ID, "settings");
        try (ActivityController<ChurchActivity> screen = open(settings)) {
            screen.get().findViewById(R.id.developed).performClick();
            Intent site = shadowOf(screen.get()).getNextStartedActivity();
            assertNotNull("no page opened", site);
            assertEquals("https://harborlight.example/app", site.getDataString());
        }
    }

    @Test
    public void newGroupsDialogSavesTheChosenGroups() throws Exception {
        try (ActivityController<ChurchActivity> screen = open(church(app, CHURCH))) {
            // No area extra is given, yet a dialog is up as soon as the screen opens;
            // getLatestDialog picks it.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            ListView groups = items(dialog);
            assertEquals(2, groups.getCount());
            // Position 1 checks the second of the two groups before the positive button saves the
            // choice.
            clickItem(groups, 1);
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // The saved set is polled for, not asserted at once, and must be exactly {worship}.
            // Index 1 of the church's groups must then be enabled, which ties the dialog's row 1
            // to the model's entry 1.
            waitFor(() -> query(() -> app.getSettingsUtils().getChurchGroupNotifications(CHURCH).equals(Set.of("worship"))));
            assertTrue(screen.get().getChurch().getNotificationGroups().get(1).isEnabledNotifications());
        }
    }

    @Test
    public void groupSwitchesSaveTheSubscriptionsAndSendThemWhenTheScreenStops() throws Exception {
        registeredDevice("token-g");
        Intent groups = church(app, CHURCH).putExtra(LibApplication.XTRA_AREA_ID, "notification-settings");
        try (ActivityController<ChurchActivity> screen = open(groups)) {
            // The dialog also appears on this screen and is dismissed so the fragment in
            // content_frame can be reached.
            ShadowDialog.getLatestDialog().dismiss();
            NotificationSettingsFragment fragment = (NotificationSettingsFragment)
                    screen.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Relies on the fragment's view nesting, first child of the first child; the text
            // assertion below fails if that layout shifts.
            SwitchCompat youth = (SwitchCompat) ((ViewGroup) ((ViewGroup) fragment.requireView()).getChildAt(0)).getChildAt(0);
            assertEquals("Youth", youth.getText().toString());

            youth.performClick();
            // Locally the set becomes {youth} without stopping the screen; the server receives
            // CHURCH:youth only after stop.
            waitFor(() -> query(() -> app.getSettingsUtils().getChurchGroupNotifications(CHURCH).equals(Set.of("youth"))));
            screen.pause().stop();
            device(server, "token-g", "<groups>" + CHURCH + ":youth</groups>");
        }
    }

    @Test
    public void firstStartOfAMultiCampusChurchAsksForTheCampus() throws Exception {
        try (ActivityController<ChurchActivity> screen = open(church(app, CHURCH))) {
            // Passes only if some shown dialog is still up, can't be cancelled and lists Harbor
            // Light North first, so back or a tap outside can't skip the campus choice.
            assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                    && !shadowOf(dialog).isCancelable() && "Harbor Light North".equals(items(dialog).getItemAtPosition(0))));
        }
    }

    @Test
    public void campusSwitchMakesTheChosenCampusTheHomeChurch() throws Exception {
        try (ActivityController<ChurchActivity> screen = open(church(app, CHURCH))) {
            Church master = screen.get().getChurch();
            // Selecting the campuses area leaves its campus list as the latest dialog.
            screen.get().selectArea(master.getAreaById("campuses"), null);
            assertTrue(master.getAreaById("campuses") instanceof MultiCampusArea);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView campuses = items(dialog);
            assertEquals("Harbor Light South", campuses.getItemAtPosition(1));
            // Picking the second campus starts the next church screen through the application,
            // hence shadowOf(app), with church id 72 as its extra.
            clickItem(campuses, 1);

            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals("72", next.getStringExtra(LibApplication.XTRA_CHURCH_ID));
            // Waits until the master church is marked multi-campus initialized before the campus
            // screen is opened.
            waitFor(() -> query(() -> app.getMultiCampusUtils().isMulticampusInitialized(master)));
            try (ActivityController<ChurchActivity> campus = open(next)) {
                assertEquals("Harbor Light South", campus.get().getChurch().getName());
                // The repository's view model holds the application that the campus screen now
                // uses; it must name 72 as home, accept 71 as a valid home church and reject 42.
                LibApplication process = (LibApplication) ChurchRepository.getChurchViewModel().getApplication();
                assertEquals("72", process.getHomeChurchId());
                assertTrue(process.isValidHomeChurch("71"));
                assertFalse(process.isValidHomeChurch("42"));
            }
        }
    }
}
