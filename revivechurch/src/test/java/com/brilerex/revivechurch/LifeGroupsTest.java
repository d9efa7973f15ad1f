/*
 * Tests the life groups screen reached by the "HOME_TO_LIFE_GROUPS" broadcast. Each test starts
 * the stub server, resets MainActivity's static life-group flags and launches the activity; close
 * stops both again. The first test runs LifeGroupService to load the groups, then checks the list,
 * one group's details, its sign-up, call and email intents, and how back navigation steps out. The
 * second checks the dialogs shown instead of the screen while groups are still loading or on
 * hiatus. view() always looks inside lifeGroupFragment's view, so it only works once that fragment
 * has been shown.
 */
package com.brilerex.revivechurch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
public class LifeGroupsTest {
    private ReviveChurchServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        server = Host.server();
        // These statics decide whether the broadcast opens the screen or a dialog, so they are
        // reset before every launch.
        MainActivity.noLifeGroups = false;
        MainActivity.smallGroupHiatusMessage = "";
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.close();
        server.stop();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.replaceThisSilly);
    }

    private View view(int id) {
        return MainActivity.lifeGroupFragment.getView().findViewById(id);
    }

    /**
     * Clicks the button, then returns the intent it started, or null if it started none.
     */
    private Intent press(int button) {
        view(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void groupsListThenAGroupsDetailsAndItsButtons() throws Exception {
        // startCommand(0, 1) runs the service's onStartCommand with no flags and start id 1;
        // Host.settle is called before the broadcast so the loaded groups are there when the list
        // is built.
        Robolectric.buildService(LifeGroupService.class).create().startCommand(0, 1);
        Host.settle();
        activity.sendBroadcast(new Intent("HOME_TO_LIFE_GROUPS"));
        idle();
        assertSame(MainActivity.lifeGroupFragment, shown());
        ViewGroup rows = (ViewGroup) view(R.id.lifeGroupRows);
        assertEquals(3, rows.getChildCount());
        // The first child of row 1 is its picture; assertNotSame checks the row no longer shows
        // the shared placeholder bitmap.
        ImageView picture = (ImageView) ((ViewGroup) rows.getChildAt(1)).getChildAt(0);
        assertNotSame(LifeGroupService.placeholder, ((BitmapDrawable) picture.getDrawable()).getBitmap());

        // Tapping a row swaps the list for the details panel inside the same fragment and stores
        // the group's coordinates in MainActivity's static fields.
        rows.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, view(R.id.lifeGroupDetails).getVisibility());
        assertEquals(View.GONE, view(R.id.lifeGroupList).getVisibility());
        assertEquals("Young Adults", ((TextView) view(R.id.lifeGroupName)).getText().toString());
        assertEquals("Revive Church Cafe, 1400 W Division St", ((TextView) view(R.id.lifeGroupLocation)).getText().toString());
        assertEquals("32.723296", MainActivity.selectedMapMapLat);
        assertEquals("-97.102830", MainActivity.selectedMapMapLong);
        Intent signUp = press(R.id.lifeGroupSignUpButton);
        assertEquals(Intent.ACTION_VIEW, signUp.getAction());
        assertEquals("https://groups.church.example/groups/young-adults", signUp.getDataString());
        Intent call = press(R.id.lifeGroupCallButton);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:(817) 555-0187", call.getData().toString());
        Intent mail = press(R.id.lifeGroupEmailButton);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("youngadults@church.example", mail.getData().getSchemeSpecificPart());

        // The first back press only returns from details to the list; the second leaves the
        // fragment, and idle lets that transaction commit before the home fragment is checked.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, view(R.id.lifeGroupList).getVisibility());
        activity.onBackPressed();
        idle();
        assertSame(MainActivity.homeFragment, shown());
    }

    /**
     * Returns the latest dialog as "title: message", so one string comparison checks both parts.
     */
    private String dialogShownForGroups() {
        activity.sendBroadcast(new Intent("HOME_TO_LIFE_GROUPS"));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    @Test
    public void groupsStillLoadingOrOnHiatusShowADialog() throws Exception {
        // An empty names list is how the activity sees groups as still loading.
        LifeGroupService.names = new ArrayList();
        assertEquals("Still Loading Small Groups: Small Groups are still loading. Please try again in a few seconds.",
                dialogShownForGroups());

        // The hiatus dialog's wording checked below comes from running PrayerAdminService against
        // the stub server.
        Robolectric.buildService(PrayerAdminService.class).create().startCommand(0, 1);
        Host.settle();
        // What LifeGroupService sets when the groups sheet has no entries
        MainActivity.noLifeGroups = true;
        assertEquals("We'll Be Back Soon!: Life Groups are taking a break for the summer and start again in September."
                + " Watch the Sunday announcements for sign-ups!", dialogShownForGroups());
        // On hiatus the broadcast only shows the dialog, so the life groups fragment must not be
        // the one displayed.
        assertNotSame(MainActivity.lifeGroupFragment, shown());
    }
}
