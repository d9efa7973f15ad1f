/*
 * Tests the about-us and service-times areas and the home toolbar menu on a church screen that
 * ChurchScreen opens before each test and closes after it. Buttons and menu items are clicked, and
 * the intent each one sends is read back with screen.sent(). Area changes are awaited with
 * ChurchScreen.waitUntil and confirmed by comparing the activity's current area with the church's
 * area by id.
 */
package com.vallenor.library.features.aboutus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.vallenor.library.R;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.features.AboutUsFragment;
import com.vallenor.library.features.ServiceTimesFragment;
import com.vallenor.library.features.events.ChurchScreen;
import com.vallenor.library.util.maps.GMapV2Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * About us and the service times of the sample church 42 (its church document on the stand-in): the church's
 * information and map, its call, website and services buttons, and the home menu (e-mail, website, directions).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AboutUsTest {
    /**
     * A fresh screen for each test, opened in open and closed in close.
     */
    private ChurchScreen screen;

    @Before
    public void open() throws Exception {
        screen = ChurchScreen.open();
    }

    @After
    public void close() {
        screen.close();
    }

    @Test
    public void aboutUsShowsTheChurchAndItsButtonsCallVisitAndListTheServiceTimes() throws Exception {
        AboutUsFragment about = (AboutUsFragment) screen.select("about");
        View view = about.requireView();
        // The map arrives later as a child fragment in mapContainer; waiting for it lets the text
        // and visibility checks see the finished view.
        ChurchScreen.waitUntil(() -> about.getChildFragmentManager().findFragmentById(R.id.mapContainer) != null);
        String texts = ChurchScreen.texts(view);
        assertTrue(texts.contains("Example Community Church"));
        // The collected texts join the address's two lines with a newline.
        assertTrue(texts.contains("100 Example Street\nExampleton, EX, 00042, Exampleland"));
        assertTrue(texts.contains("Everyone is welcome"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.mapContainer).getVisibility());
        assertTrue(about.getChildFragmentManager().findFragmentById(R.id.mapContainer) instanceof GMapV2Fragment);

        view.findViewById(R.id.callButton).performClick();
        // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
        Intent call = screen.sent();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+1 555 0100", call.getDataString());
        view.findViewById(R.id.websiteButton).performClick();
        assertEquals("https://www.church.example/", screen.sent().getDataString());

        view.findViewById(R.id.servicesButton).performClick();
        // The services button changes the screen's whole content to the services area. The wait
        // lasts until that fragment has a view and its list has an adapter.
        ChurchScreen.waitUntil(() -> screen.content() instanceof ServiceTimesFragment && screen.content().getView() != null
                && ((ListView) screen.content().requireView().findViewById(R.id.list)).getAdapter() != null);
        assertSame(screen.church.getAreaById("services"), screen.activity.getCurrentArea());
        ListView list = screen.content().requireView().findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        // The first row is built straight from the adapter, without a layout pass. Its texts are
        // day, service name and hours, one per line.
        String services = ChurchScreen.texts(list.getAdapter().getView(0, null, list));
        assertEquals("SUN\nEarly Service\n09:00 - 10:15\n", services);
        // back returns to about us
        screen.activity.onBackPressed();
        screen.idle();
        assertSame(screen.church.getAreaById("about"), screen.activity.getCurrentArea());
    }

    @Test
    public void theHomeMenuOfAChurchWithPopupOptionsLeadsToAboutUsServicesMailWebsiteAndDirections() throws Exception {
        // The popup options flag shapes the home menu; invalidating and idling rebuild it before
        // its items are read.
        screen.church.setRecentActShowPopupOptions(true);
        screen.activity.invalidateOptionsMenu();
        screen.idle();
        Menu menu = screen.activity.getToolbar().getMenu();
        assertEquals("About", menu.findItem(R.id.menu_home_about_us).getTitle().toString());
        assertEquals("Services", menu.findItem(R.id.menu_home_services).getTitle().toString());
        assertTrue(menu.findItem(R.id.menu_home_direction).isVisible());

        shadowOf(screen.activity).clickMenuItem(R.id.menu_home_email_us);
        Intent mail = screen.sent();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The @ of the address is percent-encoded as %40 in the mailto data.
        assertEquals("mailto:office%40church.example", mail.getDataString());
        shadowOf(screen.activity).clickMenuItem(R.id.menu_home_web);
        assertEquals("https://www.church.example/", screen.sent().getDataString());
        shadowOf(screen.activity).clickMenuItem(R.id.menu_home_direction);
        // A geo URI: the coordinates appear as the position and again as the query, followed by
        // the church name percent-encoded in parentheses.
        assertEquals("geo:40.0042,-75.0042?q=40.0042,-75.0042(Example%20Community%20Church)", screen.sent().getDataString());

        AbstractArea about = screen.church.getAreaById("about");
        shadowOf(screen.activity).clickMenuItem(R.id.menu_home_about_us);
        ChurchScreen.waitUntil(() -> screen.activity.getCurrentArea() == about);
        assertSame(about, screen.activity.getCurrentArea());
        // a home screen shown anew builds its menu once its feed is there (and only then)
        screen.select("home");
        AbstractArea services = screen.church.getAreaById("services");
        // The services item is clicked on the menu of the home screen just selected again.
        shadowOf(screen.activity).clickMenuItem(R.id.menu_home_services);
        ChurchScreen.waitUntil(() -> screen.activity.getCurrentArea() == services);
        assertSame(services, screen.activity.getCurrentArea());
    }
}
