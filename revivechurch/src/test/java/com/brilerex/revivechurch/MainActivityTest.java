/*
 * Tests MainActivity's navigation: the tab bar built from tabList, taps on the bar at screen
 * coordinates in both orientations, the home tiles, horizontal swipes over the content area, and
 * the Info screen's content. Each test launches a fresh activity and drains the main looper;
 * shown() returns whichever fragment currently fills the replaceThisSilly container. Tabs are
 * found by an integer tag equal to their index in tabList, and several tests pair a list of tiles
 * or tabs index by index with the fragments they should show.
 */
package com.brilerex.revivechurch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void close() {
        controller.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.replaceThisSilly);
    }

    /**
     * findViewWithTag compares with equals, so the boxed int index matches the Integer tag the tab
     * was given.
     */
    private void tapTab(int index) {
        LinearLayout bar = activity.findViewById(R.id.tabBarLinearLayout);
        bar.findViewWithTag(index).performClick();
        idle();
    }

    @Test
    public void launchBuildsTheTabBarFromVariablesAndShowsHome() {
        // The expected order is the order tab tags 0 to 7 follow, which the other tests rely on.
        assertEquals(Arrays.asList("Blog", "Sermon", "Social", "Media", "Vimeo", "Photo", "Info", "Giving"), activity.tabList);
        LinearLayout bar = activity.findViewById(R.id.tabBarLinearLayout);
        for (int i = 0; i < activity.tabList.size(); i++) {
            assertTrue(bar.findViewWithTag(i) instanceof ImageView);
        }
        assertSame(MainActivity.homeFragment, shown());
    }

    /** Taps the screen in the middle of the tab bar's TAB-th of COUNT equal parts, from the left. */
    private void tapScreenAt(int tab, int count) {
        View bar = activity.findViewById(R.id.tabBarLinearLayout);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // For tab 2 of 8 on a bar 720 pixels wide starting at x 0, x = 720 * 2.5 / 8 = 225, the
        // middle of the third slot; y is the bar's vertical middle.
        float x = at[0] + bar.getWidth() * (tab + 0.5f) / count, y = at[1] + bar.getHeight() / 2f;
        View screen = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Sending raw down and up events through the decor view, instead of performClick, means
        // the tap lands on whatever view is laid out at that point.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void eachTabShowsItsSection() {
        NewYouVersionService.foundLink = true;
        // In tabList order: Blog, Sermon, Social, Media, Vimeo, Photo, Info and Giving map to
        // these fragments one for one.
        Fragment[] sections = {MainActivity.homeFragment, MainActivity.sermonNotesListFragment,
                MainActivity.twitterLoginFragment, MainActivity.mediaFragment, MainActivity.calendarListFragment,
                MainActivity.facebookLoginFragment, MainActivity.infoFragment, MainActivity.givingFragment};
        for (String turn : new String[] {"port", "land"}) {
            // The "+" adds the orientation to the current qualifiers, and configurationChange
            // applies it, so every tab is tapped once in portrait and once in landscape.
            RuntimeEnvironment.setQualifiers("+" + turn);
            controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
            idle();
            for (int tab = 0; tab < sections.length; tab++) {
                tapScreenAt(tab, sections.length);
                assertSame(turn + " tab " + activity.tabList.get(tab), sections[tab], shown());
            }
        }
    }

    /**
     * Finds the home tile drawn with this resource and returns its nearest clickable ancestor,
     * failing with the resource name if no tile matches.
     */
    private View tile(int drawable) {
        ViewGroup tiles = MainActivity.homeFragment.getView().findViewById(R.id.addToScrollActualMedia);
        View found = find(tiles, drawable);
        assertNotNull("tile " + activity.getResources().getResourceEntryName(drawable), found);
        while (!found.isClickable()) {
            found = (View) found.getParent();
        }
        return found;
    }

    /**
     * Depth-first search in child order for the first ImageView whose drawable was inflated from
     * this resource id; null when none matches.
     */
    private static View find(View view, int drawable) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), drawable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void eachHomeTileShowsItsSectionOrOpensItsPage() {
        int[] tiles = {R.drawable.sermons_tile, R.drawable.give_tile, R.drawable.info_tile, R.drawable.calendar_tile,
                R.drawable.prayer_tile};
        Fragment[] sections = {MainActivity.mediaFragment, MainActivity.givingFragment, MainActivity.infoFragment,
                MainActivity.calendarListFragment, MainActivity.prayerFragment};
        for (int i = 0; i < tiles.length; i++) {
            // Every tile leaves the home screen, so home is reselected before each tap.
            tapTab(0);
            tile(tiles[i]).performClick();
            idle();
            assertSame(sections[i], shown());
        }
        tapTab(0);
        // These two tiles open web pages instead of fragments, so the started intent is checked
        // rather than the shown fragment.
        tile(R.drawable.watch_live_tile).performClick();
        assertEquals("https://live.church.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        tile(R.drawable.small_groups_tile).performClick();
        Intent groups = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, groups.getAction());
        assertEquals("https://groups.church.example/groups", groups.getDataString());
    }

    /**
     * A down and an up 100 ms apart at y 200 with no move events between; only the x distance
     * varies between calls.
     */
    private void swipe(float fromX, float toX) {
        View content = activity.findViewById(R.id.replaceThisSilly);
        long now = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 200, 0));
        idle();
    }

    @Test
    public void swipeMovesToTheNextAndPreviousTab() {
        tapTab(3);
        // 200 dp in pixels; with a density of 2.0 this is 400, so the swipe below runs from 420 to
        // 10, 410 pixels.
        float wide = 200 * activity.getResources().getDisplayMetrics().density;
        // A right-to-left swipe longer than that moves from Media, index 3, to the next tab,
        // Vimeo.
        swipe(wide + 20, 10);
        assertEquals("Vimeo", activity.currentTab);
        assertSame(MainActivity.calendarListFragment, shown());
        swipe(10, wide + 20);
        assertEquals("Media", activity.currentTab);
        assertSame(MainActivity.mediaFragment, shown());
        // A 30 pixel swipe is too short, so the tab stays the same.
        swipe(10, 40);
        assertEquals("Media", activity.currentTab);
    }

    @Test
    public void infoBuilds() {
        tapTab(6);
        RelativeLayout content = MainActivity.infoFragment.getView().findViewById(R.id.addToScrollActualVideo);
        assertTrue(content.getChildCount() > 0);
    }
}
