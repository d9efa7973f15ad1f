/*
 * Checks the blog area of church 42 through ChurchScreen: its three posts, a refresh that replaces
 * them, and a post's tap starting a view intent. It also loads the videos area, shown as a grid,
 * and checks the margin, colors, corner radius and drop-shadow flag it takes from its style
 * document. open() gives each test a fresh screen and close() closes it.
 */
package com.vallenor.library.features.blogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.vallenor.library.area.AbstractStylableFeedArea;
import com.vallenor.library.area.BlogsArea;
import com.vallenor.library.features.events.ChurchScreen;
import com.vallenor.library.model.BlogEntry;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The blog area of the sample church 42 (feed blogs.xml of the stand-in): its list, its refresh, a post opening its
 * page; and the grid style document of a stylable area (the videos area's style "s1").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BlogsTest {
    /**
     * Created in open() before each test and closed in close().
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
    public void theListLoadsRefreshesAndAPostOpensItsPage() throws Exception {
        BlogFragment fragment = (BlogFragment) screen.select("blog");
        BlogsArea area = fragment.getArea();
        RecyclerView list = screen.list();
        assertEquals(3, list.getAdapter().getItemCount());
        String texts = ChurchScreen.texts(list);
        assertTrue(texts.contains("Thank you, volunteers!"));
        assertTrue(texts.contains("Welcome to our new blog"));

        BlogEntry first = area.getEntryAt(0);
        // An epoch last update makes the entries stale, so the pull reloads them; a new object at
        // position 0 with three items proves the reload.
        area.getEntries().setLastUpdate(new Date(0));
        screen.pull();
        assertNotSame(first, area.getEntryAt(0));
        assertEquals(3, list.getAdapter().getItemCount());

        // Position 2 is the third post, whose page the intent below opens.
        list.getLayoutManager().findViewByPosition(2).performClick();
        screen.idle();
        Intent page = screen.sent();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.church.example/blog/welcome", page.getDataString());
        // The intent carries no custom-tabs session extra, so the post opens as a plain view
        // intent.
        assertFalse(page.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void aGridAreaTakesItsLookFromItsStyleDocument() throws Exception {
        AbstractStylableFeedArea<?, ?> videos = (AbstractStylableFeedArea<?, ?>) screen.church.getAreaById("videos");
        assertEquals(AbstractStylableFeedArea.DISPLAY_TYPE.GRID, videos.getDisplayType());
        // Waits up to 10 seconds for the initial load, which brings in the style document the
        // getters below read.
        videos.loadInitialAsync().get(10, TimeUnit.SECONDS);
        // churchlinkfeeds.blob.core.windows.net/feeds/42/clfeed-s1-layout.json
        assertEquals(12, videos.getMargin());
        assertEquals(0xFF1F2A28, videos.getTextColor());
        assertEquals(0xFFE8F0EE, videos.getLabelColor());
        assertEquals(8, videos.getCornerRadius());
        assertFalse(videos.isShowTextDropShadow());
    }
}
