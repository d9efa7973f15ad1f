/*
 * Drives the videos area of church 42 through ChurchScreen: it selects the area, checks the list's
 * row titles in order, taps the first row to open that video's detail fragment, then taps a card
 * in the detail's horizontal pager and checks that the detail switches its selected video and
 * texts. The shown helper reads the child a TextSwitcher currently displays. The texts helper
 * reads both children, so a check after a switch holds whichever child ends up displayed.
 */
package com.vallenor.library.features.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallenor.library.LibApplication;
import com.vallenor.library.R;
import com.vallenor.library.features.events.ChurchScreen;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The videos area ("videos", type video) of the sample church 42 from the stand-in's videos.xml: the list, and a
 * video's detail with its preview and the cards of the area's videos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideosTest {
    /**
     * Opened fresh before each test and closed after it, so no state carries from one test to the
     * next.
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
    public void theVideosListAndATappedVideosDetailWhoseCardsSwitchTheVideo() throws Exception {
        // select returns the area's fragment; the cast to VideosFragment gives direct access to
        // its mRecyclerView field.
        RecyclerView list = ((VideosFragment) screen.select("videos")).mRecyclerView;
        // The expected titles are in the order the list shows them, with the choir video at row 0
        // and the welcome video last.
        assertEquals(Arrays.asList("Choir rehearsal highlights", "Baptism Sunday", "Welcome to Example Community Church"),
                ChurchScreen.rowTitles(list));

        screen.tapRow(list, 0);
        // Tapping row 0 replaces the content with that video's detail, so content() can be cast to
        // VideoDetailFragment.
        VideoDetailFragment detail = (VideoDetailFragment) screen.content();
        // The detail learns which video it shows from its XTRA_ENTRY_ID argument; row 0 maps to
        // "video-choir".
        assertEquals("video-choir", detail.requireArguments().getString(LibApplication.XTRA_ENTRY_ID));
        assertEquals("Choir rehearsal highlights", shown(detail, R.id.title));
        assertEquals("A short look behind the scenes.", shown(detail, R.id.summary));
        // Only the presence of the preview's child fragment in mediaContainer is checked, not what
        // it plays.
        assertNotNull(detail.getChildFragmentManager().findFragmentById(R.id.mediaContainer));

        RecyclerView cards = detail.requireView().findViewById(R.id.horizontal_view_pager);
        // Three cards, one for each video in the area, the same count as the list rows.
        assertEquals(3, cards.getAdapter().getItemCount());
        // Index 2 is the third card, the welcome video, which is the list's last row.
        screen.tapRow(cards, 2);
        assertEquals("video-welcome", detail.getSelectedItem().getId());
        // contains is checked over both children rather than shown(), because after the switch
        // either child may be the one displayed.
        assertTrue(texts(detail, R.id.title).contains("Welcome to Example Community Church"));
        assertTrue(texts(detail, R.id.summary).contains("Meet our team in two minutes."));
    }

    private static String shown(VideoDetailFragment detail, int id) {
        TextSwitcher switcher = detail.requireView().findViewById(id);
        // Assumes every child of the switcher is a TextView; the cast fails otherwise.
        return ((TextView) switcher.getCurrentView()).getText().toString();
    }

    /** The texts the switcher holds (the one shown and the one it switches from). */
    private static java.util.List<String> texts(VideoDetailFragment detail, int id) {
        TextSwitcher switcher = detail.requireView().findViewById(id);
        // A TextSwitcher holds exactly two children, at indexes 0 and 1.
        return Arrays.asList(((TextView) switcher.getChildAt(0)).getText().toString(),
                ((TextView) switcher.getChildAt(1)).getText().toString());
    }
}
