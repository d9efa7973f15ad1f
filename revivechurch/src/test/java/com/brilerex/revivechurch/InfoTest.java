/*
 * Checks that each row on the Info screen starts the intent it should. Setup launches
 * MainActivity, taps the tab tagged 6 and drains the main looper so the info fragment's view
 * exists. tap then finds a row by the drawable resource its icon was created from, climbs to the
 * nearest clickable ancestor, clicks it and reads the intent the activity started. The first test
 * runs with no social or maps apps installed, so web pages are expected. The second registers
 * those packages with the shadow package manager first, so app URIs and the maps component are
 * expected instead.
 */
package com.brilerex.revivechurch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void showInfo() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((ViewGroup) activity.findViewById(R.id.tabBarLinearLayout)).findViewWithTag(6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        controller.close();
    }

    /**
     * Depth-first search for the first ImageView whose drawable Robolectric records as inflated
     * from this resource id. It returns null when nothing matches, including when view itself is
     * null, because the instanceof checks fail and the loop never runs.
     */
    private static View find(View view, int drawable) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a leaf view runs zero iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), drawable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the Info row showing this icon; returns the intent it sends (the chosen one for a chooser). */
    private Intent tap(int icon) {
        View row = find(MainActivity.infoFragment.getView(), icon);
        // The message is the resource entry name, so a missing row reports which icon was not
        // found.
        assertNotNull(activity.getResources().getResourceEntryName(icon), row);
        // The icon is usually nested inside the row's layout, so the walk climbs to the first
        // ancestor that takes clicks.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Each call takes the oldest started intent not yet read, so every tap reads its own
        // intent; if the click started nothing this is null and the next line fails.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // A chooser wraps the real intent in EXTRA_INTENT, so that inner intent is unwrapped and
        // returned for the assertions.
        return Intent.ACTION_CHOOSER.equals(sent.getAction()) ? sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
    }

    @Test
    public void eachInfoButtonSendsItsIntent() {
        assertEquals("https://harborfellowship.example/people/forms/16756", tap(R.drawable.connectcard_button).getDataString());
        assertEquals("https://harborfellowship.example/people/forms/16744", tap(R.drawable.baptism_button).getDataString());
        assertEquals("https://twitter.com/harborfellowship", tap(R.drawable.twitter_info_button_blue_large_crisp).getDataString());
        assertEquals("https://www.facebook.com/harborfellowship/", tap(R.drawable.facebook_info_button).getDataString());
        assertEquals("https://www.instagram.com/harborfellowship", tap(R.drawable.instagram_info_button).getDataString());
        Intent email = tap(R.drawable.email_info_button);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("info@harborfellowship.example", email.getData().getSchemeSpecificPart());
        assertEquals("http://www.harborfellowship.example", tap(R.drawable.website_button_blue_large).getDataString());
        Intent directions = tap(R.drawable.location_icon_blue_large);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com?daddr=32.723296, -97.102830", directions.getDataString());
    }

    @Test
    public void installedAppsOpenTheSocialPagesAndDirections() {
        // With these packages installed the app takes its installed-app branch, so the same rows
        // now yield app URIs, an explicit package or a maps component.
        for (String app : new String[] {"com.twitter.android", "com.facebook.katana", "com.instagram.android",
                "com.google.android.apps.maps"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        assertEquals("twitter://user?screen_name=harborfellowship",
                tap(R.drawable.twitter_info_button_blue_large_crisp).getDataString());
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/harborfellowship/",
                tap(R.drawable.facebook_info_button).getDataString());
        Intent instagram = tap(R.drawable.instagram_info_button);
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("http://instagram.com/_u/harborfellowship", instagram.getDataString());
        assertEquals("com.google.android.apps.maps", tap(R.drawable.location_icon_blue_large).getComponent().getPackageName());
    }
}
