package com.vallenor.library.features.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.vallenor.library.Host;
import com.vallenor.library.PhotosViewerActivity;
import com.vallenor.library.R;
import com.vallenor.library.area.PhotoAlbumArea;
import com.vallenor.library.features.events.ChurchScreen;
import com.vallenor.library.model.Photo;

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
 * album's grid, and the full-screen viewer on the tapped photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotosTest {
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
        RecyclerView albums = ((PhotosFragment) screen.select("photos")).mRecyclerView;
        assertEquals(Arrays.asList("Harvest Picnic", "Baptism Sunday"), ChurchScreen.rowTitles(albums));

        screen.tapRow(albums, 1);
        PhotosAlbumFragment grid = (PhotosAlbumFragment) screen.content();
        PhotoAlbumArea album = (PhotoAlbumArea) screen.church.getAreaById("photos/baptisms");
        assertSame(album, screen.activity.getCurrentArea());
        assertEquals("Baptism Sunday", screen.activity.getTitle().toString());
        ChurchScreen.layOut(grid.mRecyclerView);
        assertEquals(2, grid.mRecyclerView.getAdapter().getItemCount());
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
        screen.tapRow(grid.mRecyclerView, 2);
        Intent viewer = screen.sent();
        assertEquals(PhotosViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("photos/harvest-picnic", viewer.getStringExtra("com.vallenor.XTRA_AREA_ID"));

        ActivityController<PhotosViewerActivity> shown = Robolectric.buildActivity(PhotosViewerActivity.class, viewer).setup();
        try {
            for (int i = 0; i < 5 && shown.get().<ViewPager2>findViewById(R.id.panelpager).getAdapter() == null; i++) {
                Host.settle();
            }
            ViewPager2 pager = shown.get().findViewById(R.id.panelpager);
            assertEquals(3, pager.getAdapter().getItemCount());
            Photo photo = (Photo) shown.get().getMPhotoAlbumArea().getEntryAt(pager.getCurrentItem());
            assertEquals("https://feeds.service.example/churches/42/albums/harvest-picnic/3.jpg", photo.getImageURL());
            assertEquals("Harvest Picnic", shown.get().getTitle().toString());
        } finally {
            shown.close();
        }
    }
}
