/*
 * Tests tab switching in MainActivity: swipes sent as SWIPED_LEFT and SWIPED_RIGHT broadcasts,
 * sections opened from home broadcasts, returning to Social after Giving, and which tab icon is
 * drawn as selected. NewYouVersionService.foundLink is set before each launch and cleared
 * afterwards. Every tap and broadcast is followed by a second of main-looper time so transitions
 * finish before the checks. The tests read activity.currentTab, tabList and the fragment in the
 * main container.
 */
package com.brilerex.revivechurch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabSlipsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // Set before the activity is built so it is in effect from start-up; close() clears it
        // again.
        NewYouVersionService.foundLink = true;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        NewYouVersionService.foundLink = false;
        controller.close();
    }

    private void idle() {
        // One second of looper time covers the posted transitions that follow a tap or broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private ViewGroup tabBar() {
        return activity.findViewById(R.id.tabBarLinearLayout);
    }

    private void tapTab(int index) {
        tabBar().findViewWithTag(index).performClick();
        idle();
    }

    private void send(String action) {
        activity.sendBroadcast(new Intent(action));
        idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.replaceThisSilly);
    }

    @Test
    public void swipesReachHomeAndTheNotes() {
        // From tab 7, a left swipe lands on Blog and its home fragment, a second on Sermon notes,
        // and a right swipe goes back to home.
        tapTab(7);
        send("SWIPED_LEFT");
        assertEquals("Blog", activity.currentTab);
        assertSame(MainActivity.homeFragment, shown());
        send("SWIPED_LEFT");
        assertEquals("Sermon", activity.currentTab);
        assertSame(MainActivity.sermonNotesListFragment, shown());
        send("SWIPED_RIGHT");
        assertSame(MainActivity.homeFragment, shown());
        // From tab 2 a right swipe also lands on the Sermon notes.
        tapTab(2);
        send("SWIPED_RIGHT");
        assertEquals("Sermon", activity.currentTab);
        assertSame(MainActivity.sermonNotesListFragment, shown());
    }

    @Test
    public void sectionsOpenedFromHomeNameTheirTabSoSwipesGoOn() {
        // Pairs of a broadcast from home and the tab name currentTab should then hold.
        String[][] opened = {{"HOME_TO_CONNECT", "Info"}, {"HOME_TO_EVENTS", "Vimeo"}, {"HOME_TO_MEDIA", "Media"},
                {"HOME_TO_NOTES", "Sermon"}, {"SHOW_CALENDAR_DEEP", "Vimeo"}};
        for (String[] section : opened) {
            tapTab(0);
            send(section[0]);
            assertEquals(section[0], section[1], activity.currentTab);
            // Media and events share a screen: neither shows the info view, and podcastsShowing is
            // true only for media.
            if (section[0].equals("HOME_TO_MEDIA") || section[0].equals("HOME_TO_EVENTS")) {
                assertFalse(section[0], activity.infoShowing);
                assertEquals(section[0], section[0].equals("HOME_TO_MEDIA"), activity.podcastsShowing);
            }
            // A right swipe must move to the previous tab in tabList; the index must be at least
            // 1, or get(at - 1) throws.
            int at = activity.tabList.indexOf(section[1]);
            send("SWIPED_RIGHT");
            assertEquals(section[0], activity.tabList.get(at - 1), activity.currentTab);
        }
    }

    @Test
    public void socialOpensAgainAfterGiving() {
        tapTab(2);
        tapTab(7);
        assertSame(MainActivity.givingFragment, shown());
        // The giving screen hides flippingImage2.
        assertEquals(View.GONE, activity.findViewById(R.id.flippingImage2).getVisibility());
        tapTab(2);
        assertSame(MainActivity.twitterLoginFragment, shown());
    }

    private void assertTabIconsShowSelected(int selected) {
        for (int i = 0; i < MainActivity.tagContents.size(); i++) {
            ImageView icon = tabBar().findViewWithTag(i);
            assertEquals(View.VISIBLE, icon.getVisibility());
            // Each tagContents entry is an int array per tab: index 3 is the selected icon
            // resource and index 2 the unselected one, compared with the resource the drawable was
            // created from.
            int image = MainActivity.tagContents.get(i)[i == selected ? 3 : 2];
            assertEquals(image, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void photoTabAndTwitterCallbackKeepTheTabIcons() throws Exception {
        tapTab(5);
        assertTabIconsShowSelected(5);

        Intent callback = new Intent(Intent.ACTION_VIEW,
                Uri.parse("x-oauthflow://painesvilleCallback?oauth_token=userKey1&oauth_verifier=userSecret1"));
        // The callback starts a second activity over the first; try-with-resources closes it.
        try (ActivityController<MainActivity> twitter = Robolectric.buildActivity(MainActivity.class, callback).setup()) {
            activity = twitter.get();
            Host.settle();
            // The callback screen marks tab 2 as selected.
            assertTabIconsShowSelected(2);
            // The stand-in refuses to exchange this request token, so no access key is stored.
            assertEquals("", activity.getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE).getString("user_key", ""));
            assertEquals("", activity.getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE).getString("user_secret", ""));
            assertFalse(MainActivity.hasLoggedIntoTwitter);
        } finally {
            // hasLoggedIntoTwitter is static, so it is reset here even when an assertion fails.
            MainActivity.hasLoggedIntoTwitter = false;
        }
    }
}
