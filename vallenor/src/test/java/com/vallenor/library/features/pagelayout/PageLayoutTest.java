/*
 * Robolectric tests that open the church screen on each page-layout menu, check the tile list it
 * builds (item count, grid spans, icons, banner, padding, background, texts) and click tiles to
 * see which area becomes current or which intent leaves the app. Each test gets a newly opened
 * ChurchScreen from open() and loses it in close(), so no screen state carries from one test to
 * the next. Tiles are reached through tile(), which scrolls to the position and lays the
 * RecyclerView out again before asking for the view. The toolbar logo is private, so waitForLogo()
 * and logo() read it by reflection and poll until it holds a drawable.
 */
package com.vallenor.library.features.pagelayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenor.library.R;
import com.vallenor.library.area.PageLayoutArea;
import com.vallenor.library.features.ServiceTimesFragment;
import com.vallenor.library.features.events.ChurchScreen;
import com.vallenor.library.features.events.EventDetailFragment;
import com.vallenor.library.model.Church;
import com.vallenor.library.view.CenteredToolBar;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The page-layout areas of the sample church 42, one for each menu type (welcome: square tiles, banner, nav-bar
 * logo and give button; connect: stacked; start-here: thumbnails; contact: list buttons; featured: featured
 * content), their documents from the stand-in (pagelayout*.json), and where their tiles lead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PageLayoutTest {
    /**
     * Reassigned by open() before every test and closed by close() after it.
     */
    private ChurchScreen screen;
    /**
     * Kept so tests can look areas up by id and compare them by identity with the activity's
     * current area.
     */
    private Church church;

    @Before
    public void open() throws Exception {
        // A new screen per test means a menu selected in one test never decides what the next test
        // starts on.
        screen = ChurchScreen.open();
        church = screen.church;
    }

    @After
    public void close() {
        // As an @After method this runs even when an assertion failed, so a failing test does not
        // leave its screen open.
        screen.close();
    }

    @Test
    public void squareTilesWithTheNavBarLogoAndTheGiveButtonLeadToTheirTargets() throws Exception {
        screen.select("welcome");
        RecyclerView list = screen.list();
        // the disabled tile is left out
        assertEquals(8, list.getAdapter().getItemCount());
        // ChurchScreen.texts gathers the list's shown text, so this checks that the label appears
        // without tying it to a position.
        assertTrue(ChurchScreen.texts(list).contains("I'm New"));
        // The cast assumes the background is a plain colour drawable; any other drawable type
        // fails here with ClassCastException, and the colour is compared as a full ARGB int.
        assertEquals(0xFFF4F1EA, ((ColorDrawable) list.getBackground()).getColor());
        // The give button belongs to the activity, not to the list, so it is looked up on the
        // activity's view tree.
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.give_fab).getVisibility());
        // the toolbar shows the layout's logo instead of the title
        ImageView logo = waitForLogo();
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals("", screen.activity.getTitle().toString());

        // Tile 1 opens an in-app area; screen.idle() lets the switch finish before the current
        // area is read.
        tile(list, 1).performClick();
        screen.idle();
        // assertSame checks identity: the activity must hold the church's own area object, not an
        // equal copy.
        assertSame(church.getAreaById("sermons"), screen.activity.getCurrentArea());
        // other areas show their title again
        assertEquals(View.GONE, logo.getVisibility());
        assertEquals("Sermons", screen.activity.getTitle().toString());

        // a web tile leaves the app (LinkArea.checkUseExternalBrowser sends every link out)
        screen.select("welcome");
        list = screen.list();
        // Tile 0 is a web tile; screen.sent() returns the intent its click started, here
        // ACTION_VIEW with the page address as data.
        tile(list, 0).performClick();
        Intent page = screen.sent();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.church.example/new", page.getDataString());

        // Tile 4 is a phone tile: ACTION_DIAL with a tel: URI opens the dialer with the number
        // filled in rather than placing the call.
        tile(list, 4).performClick();
        Intent call = screen.sent();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+15550100", call.getDataString());
    }

    @Test
    public void stackedTilesSpanTheirSizesWithoutIconsAndKeepTheirGrid() throws Exception {
        screen.select("connect");
        RecyclerView list = screen.list();
        assertEquals(7, list.getAdapter().getItemCount());
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        // Six spans per row: a span size of 6 fills a row alone, 3 puts two tiles side by side and
        // 2 puts three, so tile 0 is full width, tile 1 half width and tile 3 a third.
        assertEquals(6, grid.getSpanCount());
        GridLayoutManager.SpanSizeLookup spans = grid.getSpanSizeLookup();
        assertEquals(6, spans.getSpanSize(0));
        assertEquals(3, spans.getSpanSize(1));
        assertEquals(2, spans.getSpanSize(3));
        // the document hides the tiles' icons (doNotDisplayIcons)
        assertEquals(View.GONE, tile(list, 3).findViewById(R.id.icon).getVisibility());
        // GONE rather than INVISIBLE means the banner takes no space here, unlike the start-here
        // menu where the same container is VISIBLE.
        assertEquals(View.GONE, screen.content().requireView().findViewById(R.id.banner_container).getVisibility());

        // Tile 5 is an email tile; the address in the mailto URI is percent-encoded, so its @
        // shows as %40.
        tile(list, 5).performClick();
        Intent email = screen.sent();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:office%40church.example", email.getDataString());

        // a reload keeps the grid
        PageLayoutArea area = (PageLayoutArea) screen.activity.getCurrentArea();
        // Backdating the entries' last update to time zero is meant to make the pull below reload
        // them.
        area.getEntries().setLastUpdate(new Date(0));
        screen.pull();
        // The reload must keep the same GridLayoutManager instance; a new manager would reset the
        // span setup checked above.
        assertSame(grid, list.getLayoutManager());
    }

    @Test
    public void aTileWhoseTextPlacementIsWrittenInSmallLettersIsPlacedByIt() throws Exception {
        screen.select("connect");
        RecyclerView list = screen.list();
        assertEquals(7, list.getAdapter().getItemCount());
        // Tile 6 is the last of the seven, the one whose placement value is written in lower case.
        TextView title = tile(list, 6).findViewById(R.id.itemTitle);
        assertEquals("Our Story", title.getText().toString());
        // Masking with HORIZONTAL_GRAVITY_MASK (0x07) drops the vertical bits: CENTER (0x11)
        // masked gives CENTER_HORIZONTAL (0x01), so any centred gravity passes.
        assertEquals(Gravity.CENTER_HORIZONTAL, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void thumbnailRowsShowTheirSubtitlesAndAnItemTileOpensThatItemInItsArea() throws Exception {
        screen.select("start-here");
        RecyclerView list = screen.list();
        // Three thumbnail rows; each row's subtitle must appear in the gathered text.
        assertEquals(3, list.getAdapter().getItemCount());
        String texts = ChurchScreen.texts(list);
        assertTrue(texts.contains("Listen again"));
        assertTrue(texts.contains("Every Sunday"));
        assertEquals(View.VISIBLE, screen.content().requireView().findViewById(R.id.banner_container).getVisibility());

        // Tile 2 points at one event: the click switches to the events area and opens that event's
        // detail, which fills in later, so the wait checks both the fragment type and its text.
        tile(list, 2).performClick();
        ChurchScreen.waitUntil(() -> screen.content() instanceof EventDetailFragment && screen.content().getView() != null
                && ChurchScreen.texts(screen.content().getView()).contains("Men's Retreat"));
        assertSame(church.getAreaById("events"), screen.activity.getCurrentArea());
        assertTrue(ChurchScreen.texts(screen.content().requireView()).contains("Lakeside Camp"));
    }

    @Test
    public void listButtonsWithASpacerOpenTheirAreas() throws Exception {
        screen.select("contact");
        RecyclerView list = screen.list();
        assertEquals(4, list.getAdapter().getItemCount());
        // Reading the dimension in pixels keeps the check right at the xhdpi density fixed in
        // @Config.
        int pad = screen.activity.getResources().getDimensionPixelSize(R.dimen.pagelayout_listview_button_margin);
        assertEquals(pad, list.getPaddingLeft());
        // the spacer row leads nowhere
        tile(list, 0).performClick();
        screen.idle();
        // Clicking the spacer leaves the menu's own area current.
        assertSame(church.getAreaById("contact"), screen.activity.getCurrentArea());

        // Tile 2 opens the service times screen; its ListView gets an adapter only once loading
        // ends, so the wait needs it non-null before the rows are counted.
        tile(list, 2).performClick();
        ChurchScreen.waitUntil(() -> screen.content() instanceof ServiceTimesFragment && screen.content().getView() != null
                && ((ListView) screen.content().requireView().findViewById(R.id.list)).getAdapter() != null);
        assertEquals(3, ((ListView) screen.content().requireView().findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void featuredContentShowsCardsAndTheEntriesOfItsAreas() throws Exception {
        screen.select("featured");
        RecyclerView list = screen.list();
        // Three rows: the cards, then one row per area whose entries it shows.
        assertEquals(3, list.getAdapter().getItemCount());
        // each row shows once scrolled to: the cards, then the events and the blog entries once their areas load
        assertTrue(ChurchScreen.texts(tile(list, 0)).contains("Carols by Candlelight"));
        // waitUntil polls for the text; the assertion after it fails the test if the wait ended
        // without it.
        ChurchScreen.waitUntil(() -> ChurchScreen.texts(tile(list, 1)).contains("Men's Retreat"));
        assertTrue(ChurchScreen.texts(tile(list, 1)).contains("Men's Retreat"));
        ChurchScreen.waitUntil(() -> ChurchScreen.texts(tile(list, 2)).contains("Thank you, volunteers!"));
        assertTrue(ChurchScreen.texts(tile(list, 2)).contains("Thank you, volunteers!"));
    }

    @Test
    public void featuredRowsFollowOneAnotherOnTheFirstScreen() throws Exception {
        screen.select("featured");
        RecyclerView list = screen.list();
        // the screen's own layout pass: each row as tall as its content
        ChurchScreen.waitUntil(() -> ChurchScreen.texts(list).contains("Upcoming Events"));
        // Both headings in one gathered text mean the first rows share the screen without any
        // scrolling.
        String shown = ChurchScreen.texts(list);
        // The gathered text doubles as the failure message, so a failure shows what was on screen.
        assertTrue(shown, shown.contains("This Week"));
        assertTrue(shown, shown.contains("Upcoming Events"));
    }

    @Test
    public void anAreaWithoutAddressReadsTheChurchsPageLayoutDocument() throws Exception {
        // Built with only the church and an id, so there is no address of its own to load from.
        PageLayoutArea plain = new PageLayoutArea(church, "plain");
        // get with a timeout blocks until the async load ends and throws TimeoutException after 10
        // s if it does not.
        plain.loadInitialAsync().get(10, TimeUnit.SECONDS);
        // Square menu with 8 entries, the same counts the welcome menu shows.
        assertEquals(PageLayoutArea.MENUTYPE.Square, plain.getMenuType());
        assertEquals(8, plain.getEntriesCount());
    }

    /** The toolbar's logo view (CenteredToolBar.imageView), once it shows a picture. */
    private ImageView waitForLogo() throws Exception {
        // The field is private, so reflection with setAccessible is the only way to it; renaming
        // it breaks this lookup with NoSuchFieldException.
        Field field = CenteredToolBar.class.getDeclaredField("imageView");
        field.setAccessible(true);
        // The logo picture arrives after the toolbar is built, so this polls until the view exists
        // and holds a drawable.
        ChurchScreen.waitUntil(() -> logo(field) != null && logo(field).getDrawable() != null);
        return logo(field);
    }

    private ImageView logo(Field field) {
        try {
            return (ImageView) field.get(screen.activity.getToolbar());
        } catch (IllegalAccessException e) {
            // Turns the checked exception into a test failure so logo() needs no throws clause.
            throw new AssertionError(e);
        }
    }

    /**
     * RecyclerView only has views for laid-out positions: scrollToPosition marks the target, then
     * a measure and layout pass at the list's current size binds it, so findViewByPosition can
     * return it instead of null.
     */
    private static View tile(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getLayoutManager().findViewByPosition(position);
    }
}
