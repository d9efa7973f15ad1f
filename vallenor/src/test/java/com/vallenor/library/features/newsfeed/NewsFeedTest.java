/*
 * Robolectric tests of the home area's news feed on a phone-sized screen, driven through
 * ChurchScreen, which opens the church activity before each test and closes it after. One test
 * taps a row of each kind. Web entries must send intents, with and without a custom tab; event,
 * sermon and video entries must open a detail fragment, which is then left by going back. The
 * others check the banner on home and its absence in the events area, a row's source label, and
 * the 16:9 size of a row's image.
 */
package com.vallenor.library.features.newsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenor.library.LibApplication;
import com.vallenor.library.R;
import com.vallenor.library.features.events.ChurchScreen;
import com.vallenor.library.features.events.EventDetailFragment;
import com.vallenor.library.features.podcasts.PodCastDetailFragment;
import com.vallenor.library.features.videos.VideoDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home area's news feed of the sample church 42 (recent.xml of the stand-in) under the church's banner: each kind of row opens what it names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewsFeedTest {
    /**
     * Intent extra whose presence marks a custom tab launch; an intent without it opens as a plain
     * view.
     */
    private static final String CUSTOM_TAB = "android.support.customtabs.extra.SESSION";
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
    public void eachKindOfRowOpensWhatItNames() throws Exception {
        RecyclerView list = screen.list();
        // a plain news entry (no area): its link, in a custom tab as the app's web links open
        screen.tapRow(list, 0);
        // Read at once here, whereas the blog row's intent below is polled until it is sent.
        Intent page = screen.sent();
        assertEquals("https://www.church.example/news/advent", page.getDataString());
        assertTrue(page.hasExtra(CUSTOM_TAB));

        // a blog entry: its post's page in the browser, as the blog's list opens it
        screen.tapRow(list, 4);
        // One-element array, so the lambda can keep the intent it sees; a local variable cannot be
        // assigned inside it.
        Intent[] post = new Intent[1];
        ChurchScreen.waitUntil(() -> (post[0] = screen.sent()) != null);
        assertEquals(Intent.ACTION_VIEW, post[0].getAction());
        assertEquals("https://www.church.example/blog/thank-you-volunteers", post[0].getDataString());
        assertFalse(post[0].hasExtra(CUSTOM_TAB));

        // event, sermon and video entries: their detail, back to the feed
        assertEquals("event-carols", detail(1, EventDetailFragment.class));
        assertEquals("sermon-2026-11-29", detail(2, PodCastDetailFragment.class));
        assertEquals("video-choir", detail(3, VideoDetailFragment.class));
    }

    @Test
    public void homeShowsTheChurchsBannerAndAnAreaWithoutOneShowsNone() throws Exception {
        ImageView banner = screen.content().requireView().findViewById(R.id.banner);
        ChurchScreen.waitUntil(() -> banner.getDrawable() != null);
        assertNotNull(banner.getDrawable());
        assertEquals(View.VISIBLE, screen.content().requireView().findViewById(R.id.banner_container).getVisibility());

        // Selecting another area replaces the content fragment, so the container is looked up
        // again in the new view.
        screen.select("events");
        assertEquals(View.GONE, screen.content().requireView().findViewById(R.id.banner_container).getVisibility());
    }

    @Test
    public void theFirstShownRowsCarryTheirAreasTitle() throws Exception {
        RecyclerView list = screen.list();
        // Laid out first, because findViewHolderForAdapterPosition returns null for rows not yet
        // laid out.
        ChurchScreen.layOut(list);
        TextView source = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_description2);
        // Row 1 is the event entry, so its second description line must begin with the events
        // area's title and the separator.
        assertTrue(source.getText().toString(), source.getText().toString().startsWith(screen.church.getAreaById("events").getTitle() + " | "));
    }

    @Test
    public void aRowsImageSpansTheRowAboveItsTextAt16To9() throws Exception {
        RecyclerView list = screen.list();
        // the screen's own layout pass
        ChurchScreen.waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.getWidth() > 0);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        View image = row.findViewById(R.id.item_image);
        assertEquals(row.getWidth(), image.getWidth());
        // Height must equal width * 9 / 16 within 1 pixel, allowing for integer division and
        // layout rounding; a width of 720 gives 405.
        assertEquals(row.getWidth() * 9 / 16, image.getHeight(), 1);
        // The image must end at or above the top of the title's parent, so it sits above the text
        // rather than beside it.
        assertTrue(image.getBottom() <= ((View) row.findViewById(R.id.item_title).getParent()).getTop());
    }

    /** Taps the row, waits for the detail, goes back to the feed; the detail's entry id. */
    private String detail(int position, Class<? extends Fragment> type) throws Exception {
        screen.tapRow(screen.list(), position);
        ChurchScreen.waitUntil(() -> type.isInstance(screen.content()) && screen.content().getView() != null);
        // Read before going back, since the detail fragment is replaced once the feed returns.
        String entryId = screen.content().requireArguments().getString(LibApplication.XTRA_ENTRY_ID);
        screen.activity.onBackPressed();
        // Waits for the feed's view so the next call taps rows of a list that is shown.
        ChurchScreen.waitUntil(() -> screen.content() instanceof NewsFeedFragment && screen.content().getView() != null);
        return entryId;
    }
}
