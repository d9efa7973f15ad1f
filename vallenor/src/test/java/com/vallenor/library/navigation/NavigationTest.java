/*
 * Opens ChurchActivity with the real application against the server Host.server starts, and checks
 * how navigation reaches areas inside the app and how it leaves the app. Before each test,
 * openChurch forgets any stored church, settles until an area is current and asserts that this
 * area is home. After each test, stop closes the activity before stopping the server. Intents
 * started from the activity are taken one at a time through sent(), and content() reads whichever
 * fragment fills the content frame. Together with getCurrentArea, these are how each test observes
 * the result of a click. idle runs the main looper forward so clicks and fragment transactions
 * finish before the asserts.
 */
package com.vallenor.library.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Host;
import com.vallenor.library.LibApplication;
import com.vallenor.library.R;
import com.vallenor.library.VideoPlayerActivity;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.area.LinkArea;
import com.vallenor.library.area.PageViewArea;
import com.vallenor.library.features.MoreFragment;
import com.vallenor.library.features.PageViewFragment;
import com.vallenor.library.model.BasicClickTarget;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.ClickTarget;
import com.vallenor.library.model.TutorialCard;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.vallenor.VallenorServer;

/**
 * Navigation inside the church screen (ChurchActivity with the real application) showing the stand-in's sample
 * church 42: the bottom menu, the slide-out cards, the More list, click targets, link areas,
 * URLs, app: links in pages, banners and the give button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NavigationTest {

    private VallenorServer server;
    private ActivityController<ChurchActivity> screen;
    private ChurchActivity activity;
    private Church church;

    @Before
    public void openChurch() throws Exception {
        server = Host.server();
        Host.forgetChurch();
        screen = Robolectric.buildActivity(ChurchActivity.class).setup();
        activity = screen.get();
        // Up to ten settle rounds while no area is current; if it is still null after that, the
        // assertSame below fails.
        for (int i = 0; i < 10 && activity.getCurrentArea() == null; i++) {
            Host.settle();
        }
        church = activity.getChurch();
        // Later tests depend on home being current at the start, for example when they record the
        // shown area or skip reselecting home.
        assertSame(church.getHomeArea(), activity.getCurrentArea());
    }

    @After
    public void stop() {
        screen.close();
        Host.stop(server);
    }

    private void idle() {
        // Runs every main-looper task due within 800 ms of looper time, with no real sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    private Intent sent() {
        // Takes the next started intent off the shadow's queue, so each call returns a new one. It
        // returns null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void eachBottomMenuItemOpensItsArea() {
        BottomNavigationView bar = activity.findViewById(R.id.menu);
        Menu menu = bar.getMenu();
        // The ids are listed in the same order as the bar's menu positions, so menu.getItem(i)
        // belongs to firstLevel[i].
        String[] firstLevel = {"home", "events", "sermons", "videos", "more"};
        // The loop runs backwards because home is already selected at the start. Clicking "more"
        // first means every click moves to an item that is not yet selected, so each assert shows
        // the click itself had an effect.
        for (int i = firstLevel.length - 1; i >= 0; i--) {
            AbstractArea area = church.getAreaById(firstLevel[i]);
            MenuItem item = menu.getItem(i);
            assertEquals(area.getTitle(), item.getTitle().toString());
            // Clicks the item's view, found by its id, as a tap on the bar would, rather than
            // setting the selection in code.
            bar.findViewById(item.getItemId()).performClick();
            idle();
            assertSame(area, activity.getCurrentArea());
            assertEquals(item.getItemId(), bar.getSelectedItemId());
            assertNotNull(content());
            // The activity title is the area's long title, while the menu item shows the short
            // title.
            assertEquals(area.getLongTitle(), activity.getTitle().toString());
        }
    }

    @Test
    public void slideOutCardsOpenTheirTargetsAndTheCloseCardClosesTheDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ViewPager2 pager = activity.findViewById(R.id.left_drawer_pager);
        List<TutorialCard> cards = church.getTutorialCards();
        assertEquals(5, cards.size());
        // The pager holds one page more than there are cards: 5 cards give 6 pages, at positions 0
        // to 5. The extra page, at position cards.size(), is the "Close Menu" card.
        assertEquals(cards.size() + 1, pager.getAdapter().getItemCount());

        clickCard(drawer, pager, 1, "This Week's Events");
        assertSame(church.getAreaById("events"), activity.getCurrentArea());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        clickCard(drawer, pager, 2, "Latest Sermon");
        assertSame(church.getAreaById("sermons"), activity.getCurrentArea());
        // The sermon card opens the sermons area with one specific sermon, passed as its
        // XTRA_ENTRY_ID argument.
        assertEquals("sermon-2026-11-29", content().requireArguments().getString(LibApplication.XTRA_ENTRY_ID));

        clickCard(drawer, pager, 3, "Visit Our Website");
        // The website card leaves the app, so only the data of the started intent is checked.
        assertEquals("https://www.church.example/", sent().getDataString());

        clickCard(drawer, pager, cards.size(), "Close Menu");
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    private void clickCard(DrawerLayout drawer, ViewPager2 pager, int position, String title) {
        // The drawer is opened again for each card because clicking a card closes it.
        drawer.openDrawer(GravityCompat.START);
        idle();
        // false turns off smooth scrolling, so the page is current at once.
        pager.setCurrentItem(position, false);
        idle();
        // ViewPager2's fragment adapter tags each page fragment "f" followed by its item id, which
        // here is the position.
        TextView button = activity.getSupportFragmentManager().findFragmentByTag("f" + position).requireView()
                .findViewById(R.id.button_goto_tutorial_area);
        assertEquals(title, button.getText().toString());
        button.performClick();
        idle();
    }

    @Test
    public void moreListOpensAnAreaBackReturnsAndTheInboxShowsTheBadgeCount() throws Exception {
        activity.selectArea("more");
        idle();
        MoreFragment more = (MoreFragment) content();
        ListView list = more.requireView().findViewById(R.id.list);
        List<AbstractArea> listed = new ArrayList<>();
        // The expected rows are the church's areas flagged for the More list, in church order; the
        // adapter count must match them.
        for (AbstractArea area : church.getAreas()) {
            if (area.isShowInMoreList()) {
                listed.add(area);
            }
        }
        assertEquals(listed.size(), list.getAdapter().getCount());
        int events = listed.indexOf(church.getAreaById("events"));
        // performItemClick needs a row view, so one is built for the events position; that index
        // is passed as both the position and the id.
        list.performItemClick(list.getAdapter().getView(events, null, list), events, events);
        idle();
        assertSame(church.getAreaById("events"), activity.getCurrentArea());
        // An area opened from More shows the home-up arrow, and back returns to More instead of
        // leaving the screen.
        assertTrue(activity.shouldDisplayHomeUp());
        activity.onBackPressed();
        idle();
        assertSame(church.getAreaById("more"), activity.getCurrentArea());

        ((LibApplication) RuntimeEnvironment.getApplication())
                .newBadgeCountBroadcastMessage(church.getId(), 3);
        // Sends a badge count of 3 for this church. content() is then read again, because after
        // back navigation the More fragment in the frame need not be the earlier instance.
        idle();
        more = (MoreFragment) content();
        // alertsBadge is private, so it is read through reflection, and the test depends on that
        // field name.
        Field badge = MoreFragment.class.getDeclaredField("alertsBadge");
        badge.setAccessible(true);
        assertEquals(3, ((BadgeDrawable) badge.get(more)).getNumber());
    }

    @Test
    public void eachClickTargetKindSendsItsIntentOrOpensItsArea() {
        // Each row holds the URL given, the expected action and the expected data string. sms
        // becomes ACTION_SENDTO with an smsto: scheme, and the @ in mailto is percent-encoded as
        // %40.
        String[][] urls = {
                {"tel:5550100", Intent.ACTION_DIAL, "tel:5550100"},
                {"sms:5550100", Intent.ACTION_SENDTO, "smsto:5550100"},
                {"mailto:office@church.example", Intent.ACTION_SENDTO, "mailto:office%40church.example"},
                {"https://www.church.example/visit", Intent.ACTION_VIEW, "https://www.church.example/visit"},
                {"spotify:show:example42", Intent.ACTION_VIEW, "spotify:show:example42"},
        };
        for (String[] url : urls) {
            activity.handleClick(BasicClickTarget.Companion.buildClickTargetFromURL(activity, church, url[0], false));
            Intent intent = sent();
            // The URL is used as the assertion message, so a failure names its row.
            assertEquals(url[0], url[1], intent.getAction());
            assertEquals(url[0], url[2], intent.getDataString());
        }

        // A YouTube URL does not go out as a VIEW intent; it starts VideoPlayerActivity with the
        // URL passed in an extra.
        activity.handleClick(BasicClickTarget.Companion.buildClickTargetFromURL(activity, church, "https://www.youtube.com/watch?v=example42", false));
        Intent video = sent();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=example42", video.getStringExtra(VideoPlayerActivity.XTRA_VIDEO_URL));

        // An app: URL starts no intent; it switches the current area in place.
        activity.handleClick(BasicClickTarget.Companion.buildClickTargetFromURL(activity, church, "app:events", false));
        idle();
        assertSame(church.getAreaById("events"), activity.getCurrentArea());

        // The flag is a one-element array, so the lambda can set it while the variable stays
        // effectively final.
        boolean[] ran = {false};
        activity.handleClick(new BasicClickTarget("Close", null, v -> ran[0] = true));
        assertTrue(ran[0]);
        // An app: URL naming no area gives the shared NONE target, compared here by identity.
        assertSame(BasicClickTarget.Companion.getNONE(),
                BasicClickTarget.Companion.buildClickTargetFromURL(activity, church, "app:no-such-area", false));
    }

    @Test
    public void linkAreasOfEachTypeAndTheShareAreaLeaveTheApp() {
        // Recorded so the test can check that no link area or share area replaces the shown area.
        AbstractArea shown = activity.getCurrentArea();
        // Pairs of area id and expected type; the website area has the type "link".
        String[][] links = {{"website", "link"}, {"instagram", "instagram"}, {"twitter", "twitter"}, {"give", "give"},
                {"spotify", "spotify"}, {"facebook", "facebook"}};
        for (String[] idAndType : links) {
            String id = idAndType[0];
            LinkArea link = (LinkArea) church.getAreaById(id);
            assertEquals(idAndType[1], link.getType());
            activity.selectArea(link, null);
            idle();
            Intent intent = sent();
            assertEquals(id, Intent.ACTION_VIEW, intent.getAction());
            // The VIEW intent carries exactly the link's getGotoUrl as its data.
            assertEquals(id, link.getGotoUrl(), intent.getDataString());
            assertSame(shown, activity.getCurrentArea());
        }

        // Share starts a chooser that wraps an ACTION_SEND intent carrying the app's share text
        // for this church.
        activity.selectArea("share");
        Intent chooser = sent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(((LibApplication) RuntimeEnvironment.getApplication()).getAppShareText(church),
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertSame(shown, activity.getCurrentArea());
    }

    @Test
    public void giveButtonAsksForSignInBeforeOpeningTheGivingPage() {
        selectHome();
        View give = activity.findViewById(R.id.give_fab);
        assertEquals(View.VISIBLE, give.getVisibility());
        assertNotNull(((ImageView) give).getDrawable());
        give.performClick();
        idle();
        // No intent is started while signed out. Instead, the sign-in sheet appears in
        // user_bottom_sheet and home stays current.
        assertNull(sent());
        assertSame(church.getHomeArea(), activity.getCurrentArea());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.user_bottom_sheet));
    }

    @Test
    public void goUrlOpensInACustomTabOrInTheBrowser() {
        // The three-argument goUrl opens a custom tab, which shows as the customtabs session extra
        // on the intent. The five-argument call with true as its last argument starts an intent
        // without that extra.
        activity.goUrl("https://www.church.example/inside", "test", null);
        Intent tab = sent();
        assertEquals("https://www.church.example/inside", tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        activity.goUrl("https://www.church.example/outside", "test", null, null, true);
        Intent browser = sent();
        assertEquals("https://www.church.example/outside", browser.getDataString());
        assertFalse(browser.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void pageViewShowsItsBannerAndItsAppLinksOpenAreas() throws Exception {
        // Takes the first page-view area in the church's order of areas of that type.
        PageViewArea page = (PageViewArea) church.getAllAreaByType(PageViewArea.AREA_TYPE).get(0);
        activity.selectArea(page, null);
        Host.settle();
        PageViewFragment fragment = (PageViewFragment) content();
        ImageView banner = fragment.requireView().findViewById(R.id.banner);
        assertNotNull(banner.getDrawable());
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.banner_container).getVisibility());

        // true means the fragment handled the app: URL itself instead of letting the WebView load
        // it.
        assertTrue(fragment.shouldOverrideUrlLoading(fragment.getWebView(), "app:events"));
        idle();
        assertSame(church.getAreaById("events"), activity.getCurrentArea());

        // deep paths name areas the church builds from its side documents
        assertSame(church.getSermonSeriesListArea("7"), church.getAreaById("app:appfeed/serieslist/7"));
        AbstractArea series = church.getAreaById("app:appfeed/serieslist/series/7/101");
        // The area's id has no "app:" prefix, even though it was looked up with one.
        assertEquals("appfeed/serieslist/series/7/101", series.getId());
        // The livestream path resolves to the same object as the "live" area.
        assertSame(church.getAreaById("live"), church.getAreaById("livestream/ls-sunday"));
    }

    @Test
    public void aPageLayoutBannerLoadsFromTheStandInAndItsClickOpensItsArea() throws Exception {
        activity.selectArea("welcome");
        ImageView banner = null;
        // Up to ten settle rounds until the banner has a drawable. The banner is looked up again
        // each round from the current content's view.
        for (int i = 0; i < 10 && (banner == null || banner.getDrawable() == null); i++) {
            Host.settle();
            banner = content().requireView().findViewById(R.id.banner);
        }
        assertNotNull(banner.getDrawable());
        // Clicking the banner opens the events area.
        banner.performClick();
        idle();
        assertSame(church.getAreaById("events"), activity.getCurrentArea());
    }

    private void selectHome() {
        // Reselecting home is skipped when it is already current, which is the state openChurch
        // leaves.
        if (activity.getCurrentArea() != church.getHomeArea()) {
            activity.selectArea(church.getHomeArea(), null);
            idle();
        }
    }
}
