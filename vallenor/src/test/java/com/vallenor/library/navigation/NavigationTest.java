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

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Host;
import com.vallenor.library.MainActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.vallenor.VallenorServer;

/**
 * Navigation inside the church screen, started as the app starts (splash, then ChurchActivity) against the
 * stand-in's sample church: the bottom menu, the slide-out cards, the More list, click targets, link areas,
 * URLs, app: links in pages, banners and the give button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NavigationTest {

    private VallenorServer server;
    private ChurchActivity activity;
    private Church church;

    @Before
    public void openChurch() throws Exception {
        server = Host.server();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(MainActivity.class, launcher).setup();
        for (int i = 0; i < 10 && activity == null; i++) {
            Host.settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && ChurchActivity.class.getName().equals(next.getComponent().getClassName())) {
                activity = Robolectric.buildActivity(ChurchActivity.class, next).setup().get();
            }
        }
        assertNotNull("the splash opens the church", activity);
        for (int i = 0; i < 10 && activity.getCurrentArea() == null; i++) {
            Host.settle();
        }
        church = activity.getChurch();
        assertNotNull(church);
    }

    @After
    public void stop() {
        Host.stop(server);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    private Intent sent() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void eachBottomMenuItemOpensItsArea() {
        BottomNavigationView bar = activity.findViewById(R.id.menu);
        Menu menu = bar.getMenu();
        List<AbstractArea> firstLevel = new ArrayList<>();
        for (AbstractArea area : church.getAreas()) {
            if (area.isFirstLevelMenu() && firstLevel.size() < 5) {
                firstLevel.add(area);
            }
        }
        assertTrue(firstLevel.size() >= 3);
        assertEquals(church.getHomeArea(), firstLevel.get(0));
        for (int i = 0; i < menu.size(); i++) {
            assertEquals(i < firstLevel.size(), menu.getItem(i).isVisible());
        }
        for (int i = firstLevel.size() - 1; i >= 0; i--) {
            AbstractArea area = firstLevel.get(i);
            MenuItem item = menu.getItem(i);
            assertEquals(area.getTitle(), item.getTitle().toString());
            AbstractArea before = activity.getCurrentArea();
            int selectedBefore = bar.getSelectedItemId();
            bar.findViewById(item.getItemId()).performClick();
            idle();
            if (area instanceof LinkArea) {
                // a link leaves the app; the area shown and its button stay
                Intent intent = sent();
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals(((LinkArea) area).getGotoUrl(), intent.getDataString());
                assertSame(before, activity.getCurrentArea());
                assertEquals(selectedBefore, bar.getSelectedItemId());
            } else {
                assertSame(area, activity.getCurrentArea());
                assertEquals(item.getItemId(), bar.getSelectedItemId());
                assertNotNull(content());
                assertEquals(area.getLongTitle(), activity.getTitle().toString());
            }
        }
    }

    @Test
    public void slideOutCardsOpenTheirTargetsAndTheLastCardClosesTheDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ViewPager2 pager = activity.findViewById(R.id.left_drawer_pager);
        List<TutorialCard> cards = church.getTutorialCards();
        assertFalse(cards.isEmpty());
        assertEquals(cards.size() + 1, pager.getAdapter().getItemCount());

        drawer.openDrawer(GravityCompat.START);
        idle();
        TutorialCard card = cards.get(0);
        View cardView = activity.getSupportFragmentManager().findFragmentByTag("f0").requireView();
        View button = cardView.findViewById(R.id.button_goto_tutorial_area);
        assertEquals(card.getTitle(), ((android.widget.TextView) button).getText().toString());
        button.performClick();
        idle();
        assertSame(church.getAreaById(card.getAreaId()), activity.getCurrentArea());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        drawer.openDrawer(GravityCompat.START);
        idle();
        int last = cards.size();
        pager.setCurrentItem(last, false);
        idle();
        activity.getSupportFragmentManager().findFragmentByTag("f" + last).requireView()
                .findViewById(R.id.button_goto_tutorial_area).performClick();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void moreListOpensAnAreaBackReturnsAndTheInboxShowsTheBadgeCount() throws Exception {
        activity.selectArea("more");
        idle();
        MoreFragment more = (MoreFragment) content();
        ListView list = more.requireView().findViewById(R.id.list);
        List<AbstractArea> listed = new ArrayList<>();
        for (AbstractArea area : church.getAreas()) {
            if (area.isShowInMoreList()) {
                listed.add(area);
            }
        }
        assertEquals(listed.size(), list.getAdapter().getCount());
        int events = listed.indexOf(church.getAreaById("events"));
        list.performItemClick(list.getAdapter().getView(events, null, list), events, events);
        idle();
        assertSame(church.getAreaById("events"), activity.getCurrentArea());
        assertTrue(activity.shouldDisplayHomeUp());
        activity.onBackPressed();
        idle();
        assertSame(church.getAreaById("more"), activity.getCurrentArea());

        ((com.vallenor.library.LibApplication) RuntimeEnvironment.getApplication())
                .newBadgeCountBroadcastMessage(church.getId(), 3);
        idle();
        more = (MoreFragment) content();
        Field badge = MoreFragment.class.getDeclaredField("alertsBadge");
        badge.setAccessible(true);
        assertEquals(3, ((BadgeDrawable) badge.get(more)).getNumber());
    }

    @Test
    public void eachClickTargetKindSendsItsIntentOrOpensItsArea() {
        String[][] urls = {
                {"tel:5550100", Intent.ACTION_DIAL, "tel:5550100"},
                {"sms:5550100", Intent.ACTION_SENDTO, "smsto:5550100"},
                {"mailto:office@vallenor.example", Intent.ACTION_SENDTO, "mailto:office%40vallenor.example"},
                {"https://www.vallenor.example/visit", Intent.ACTION_VIEW, "https://www.vallenor.example/visit"},
                {"spotify:show:vallenor", Intent.ACTION_VIEW, "spotify:show:vallenor"},
        };
        for (String[] url : urls) {
            activity.handleClick(BasicClickTarget.Companion.buildClickTargetFromURL(activity, church, url[0], false));
            Intent intent = sent();
            assertEquals(url[0], url[1], intent.getAction());
            assertEquals(url[0], url[2], intent.getDataString());
        }

        activity.handleClick(BasicClickTarget.Companion.buildClickTargetFromURL(activity, church, "https://www.youtube.com/watch?v=vallenor01", false));
        Intent video = sent();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=vallenor01", video.getStringExtra(VideoPlayerActivity.XTRA_VIDEO_URL));

        activity.handleClick(BasicClickTarget.Companion.buildClickTargetFromURL(activity, church, "app:events", false));
        idle();
        assertSame(church.getAreaById("events"), activity.getCurrentArea());

        boolean[] ran = {false};
        activity.handleClick(new BasicClickTarget("Close", null, v -> ran[0] = true));
        assertTrue(ran[0]);
        assertSame(BasicClickTarget.Companion.getNONE(),
                BasicClickTarget.Companion.buildClickTargetFromURL(activity, church, "app:no-such-area", false));
    }

    @Test
    public void linkAreasOfEachTypeOpenTheirUrls() {
        int links = 0;
        for (AbstractArea area : church.getAreas()) {
            if (!(area instanceof LinkArea)) {
                continue;
            }
            LinkArea link = (LinkArea) area;
            activity.selectArea(link, null);
            idle();
            Intent intent = sent();
            if (link.getGotoItemType() == ClickTarget.GOTOITEMTYPE.Area) {
                assertNull(intent);
                assertSame(church.getAreaById(link.getAreaId()), activity.getCurrentArea());
            } else {
                assertNotNull(link.getId(), intent);
                assertTrue(link.getId(), intent.getDataString().endsWith(link.getGotoUrl()));
            }
            links++;
        }
        assertTrue(links >= 6);
    }

    @Test
    public void giveButtonAsksForSignInBeforeOpeningTheGivingPage() {
        selectHome();
        View give = activity.findViewById(R.id.give_fab);
        assertEquals(View.VISIBLE, give.getVisibility());
        assertNotNull(((ImageView) give).getDrawable());
        give.performClick();
        idle();
        assertNull(sent());
        assertSame(church.getHomeArea(), activity.getCurrentArea());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.user_bottom_sheet));
    }

    @Test
    public void goUrlOpensInACustomTabOrInTheBrowser() {
        activity.goUrl("https://www.vallenor.example/inside", "test", null);
        Intent tab = sent();
        assertEquals("https://www.vallenor.example/inside", tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        activity.goUrl("https://www.vallenor.example/outside", "test", null, null, true);
        Intent browser = sent();
        assertEquals("https://www.vallenor.example/outside", browser.getDataString());
        assertFalse(browser.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void pageViewShowsItsBannerAndItsAppLinksOpenAreas() throws Exception {
        PageViewArea page = (PageViewArea) church.getAllAreaByType(PageViewArea.AREA_TYPE).get(0);
        activity.selectArea(page, null);
        Host.settle();
        PageViewFragment fragment = (PageViewFragment) content();
        ImageView banner = fragment.requireView().findViewById(R.id.banner);
        assertNotNull(banner.getDrawable());
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.banner_container).getVisibility());

        assertTrue(fragment.shouldOverrideUrlLoading(fragment.getWebView(), "app:events"));
        idle();
        assertSame(church.getAreaById("events"), activity.getCurrentArea());
    }

    private void selectHome() {
        if (activity.getCurrentArea() != church.getHomeArea()) {
            activity.selectArea(church.getHomeArea(), null);
            idle();
        }
    }
}
