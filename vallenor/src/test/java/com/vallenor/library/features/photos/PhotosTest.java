/*
 * Robolectric tests of the photo album area: the albums list, one album's photo grid, and the
 * full-screen PhotosViewerActivity built from the intent the grid sends. Each test works on a
 * newly opened ChurchScreen, closed afterwards; the viewer runs as a separate activity under its
 * own ActivityController, closed in a finally block. Loads finish asynchronously, so the viewer
 * tests loop Host.settle() a bounded number of times before asserting. upButton() finds the action
 * bar's navigation button by scanning its children for an ImageButton.
 */
package com.vallenor.library.features.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.vallenor.library.Host;
import com.vallenor.library.PhotosViewerActivity;
import com.vallenor.library.R;
import com.vallenor.library.area.PhotoAlbumArea;
import com.vallenor.library.features.events.ChurchScreen;
import com.vallenor.library.model.Photo;
import com.github.chrisbanes.photoview.PhotoView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The photos area ("photos", type photoalbum) of the sample church 42 from the stand-in's albums.xml: albums, an
 * album's grid, and the full-screen viewer on the tapped photo with its action bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotosTest {
    /**
     * Opened before every test and closed after it; gives the activity, the church and the intents
     * sent.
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
    public void theAlbumsListAndATappedAlbumShowsItsPhotoGrid() throws Exception {
        // select returns the area's fragment; its mRecyclerView lists the albums in feed order.
        RecyclerView albums = ((PhotosFragment) screen.select("photos")).mRecyclerView;
        assertEquals(Arrays.asList("Harvest Picnic", "Baptism Sunday"), ChurchScreen.rowTitles(albums));

        // Row 1 is the second album; tapping it opens that album's grid and makes its own area
        // current.
        screen.tapRow(albums, 1);
        PhotosAlbumFragment grid = (PhotosAlbumFragment) screen.content();
        // Each album is an area of its own, looked up by an id under the photos area's id.
        PhotoAlbumArea album = (PhotoAlbumArea) screen.church.getAreaById("photos/baptisms");
        assertSame(album, screen.activity.getCurrentArea());
        assertEquals("Baptism Sunday", screen.activity.getTitle().toString());
        ChurchScreen.layOut(grid.mRecyclerView);
        assertEquals(2, grid.mRecyclerView.getAdapter().getItemCount());
        // Entry 1 is the album's second photo; its full image and its thumbnail have separate
        // addresses that differ in path and extension.
        Photo second = (Photo) album.getEntryAt(1);
        assertEquals("https://feeds.service.example/churches/42/albums/baptisms/2.png", second.getImageURL());
        assertEquals("https://feeds.service.example/churches/42/albums/baptisms/thumbs/2.jpg", second.getThumbnailURL());
    }

    /** The harvest album's list has a blank line before 3.jpg: its tap opens the viewer on 3.jpg all the same. */
    @Test
    public void aTappedPhotoOpensTheViewerOnThatPhoto() throws Exception {
        screen.tapRow(((PhotosFragment) screen.select("photos")).mRecyclerView, 0);
        PhotosAlbumFragment grid = (PhotosAlbumFragment) screen.content();
        assertEquals(3, grid.mRecyclerView.getAdapter().getItemCount());
        // Position 2 is the album's third photo; the tap sends an intent to the viewer instead of
        // changing fragments.
        screen.tapRow(grid.mRecyclerView, 2);
        Intent viewer = screen.sent();
        assertEquals(PhotosViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the album's area id as an extra, not the photo list itself.
        assertEquals("photos/harvest-picnic", viewer.getStringExtra("com.vallenor.XTRA_AREA_ID"));

        // setup() runs create, start and resume; this activity lives outside ChurchScreen, so only
        // the finally block below closes it.
        ActivityController<PhotosViewerActivity> shown = Robolectric.buildActivity(PhotosViewerActivity.class, viewer).setup();
        try {
            // The pager gets its adapter once the album is loaded; after five settle rounds
            // without it the next lines fail.
            for (int i = 0; i < 5 && shown.get().<ViewPager2>findViewById(R.id.panelpager).getAdapter() == null; i++) {
                Host.settle();
            }
            ViewPager2 pager = shown.get().findViewById(R.id.panelpager);
            assertEquals(3, pager.getAdapter().getItemCount());
            // The current pager position must map back to the tapped photo: position 2 gives the
            // third entry.
            Photo photo = (Photo) shown.get().getMPhotoAlbumArea().getEntryAt(pager.getCurrentItem());
            assertEquals("https://feeds.service.example/churches/42/albums/harvest-picnic/3.jpg", photo.getImageURL());
            assertEquals("Harvest Picnic", shown.get().getTitle().toString());
        } finally {
            shown.close();
        }
    }

    /** The viewer's action bar: the album's title and the up button; hidden 3 s after a tap on the photo shows it. */
    @Test
    public void theViewerHasItsActionBarShownOnATapAndItsUpButtonCloses() throws Exception {
        screen.tapRow(((PhotosFragment) screen.select("photos")).mRecyclerView, 0);
        screen.tapRow(((PhotosAlbumFragment) screen.content()).mRecyclerView, 0);
        ActivityController<PhotosViewerActivity> shown = Robolectric.buildActivity(PhotosViewerActivity.class, screen.sent()).setup();
        try {
            PhotosViewerActivity viewer = shown.get();
            // ViewPager2 keeps its pages in an inner RecyclerView, its child 0, so the pages are
            // read from there.
            RecyclerView pages = (RecyclerView) viewer.<ViewPager2>findViewById(R.id.panelpager).getChildAt(0);
            // Up to ten settle rounds until the first page exists and its PhotoView holds a
            // drawable, so the tap below lands on a loaded photo.
            for (int i = 0; i < 10 && (pages.getChildCount() == 0 || ((PhotoView) pages.getChildAt(0)).getDrawable() == null); i++) {
                Host.settle();
            }
            ActionBar bar = viewer.getSupportActionBar();
            assertEquals("Harvest Picnic", bar.getTitle().toString());
            // DISPLAY_HOME_AS_UP is one bit of the display options, so it is tested with a mask
            // rather than equality.
            assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            // Runs 3 s of the main looper's delayed work, enough for the bar's timed hide.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            assertFalse(bar.isShowing());

            PhotoView photo = (PhotoView) pages.getChildAt(0);
            // A down and an up at the photo's centre 50 ms apart make one tap; both events carry
            // the same down time.
            long now = SystemClock.uptimeMillis();
            photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, photo.getWidth() / 2f, photo.getHeight() / 2f, 0));
            photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, photo.getWidth() / 2f, photo.getHeight() / 2f, 0));
            // Runs 500 ms of delayed work so the tap is handled before the bar is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertTrue(bar.isShowing());
            // Another 3 s with no touch hides the bar again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            assertFalse(bar.isShowing());

            // The up button is the action bar's ImageButton child; clicking it must finish the
            // viewer.
            upButton(viewer.findViewById(androidx.appcompat.R.id.action_bar)).performClick();
            assertTrue(viewer.isFinishing());
        } finally {
            shown.close();
        }
    }

    /**
     * Returns the first ImageButton child, or null when there is none, in which case the caller's
     * performClick fails.
     */
    private static View upButton(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }
}
