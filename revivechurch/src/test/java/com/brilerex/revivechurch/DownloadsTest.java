/*
 * Robolectric tests of sermon downloads. Each test starts the server, launches the app through the
 * Sermons helpers and opens the media screen with the feed loaded. download() taps the details
 * page's button, runs AudioDownloadManager and waits until MainActivity.currentlyDownloadingSermon
 * is false. The tests check that the mp3 lands in the public Downloads folder under a name built
 * from the sermon's date, that the index DownloadSermonService writes to shared preferences
 * survives a relaunch and drives the downloads screens, that delete removes the file and the index
 * entry, and that a failed download leaves nothing behind.
 */
package com.brilerex.revivechurch;

import static com.brilerex.revivechurch.Sermons.shown;
import static com.brilerex.revivechurch.Sermons.tap;
import static com.brilerex.revivechurch.Sermons.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import stubs.revivechurch.ReviveChurchServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private ReviveChurchServer server;
    private ActivityController<MainActivity> app;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = Host.server();
        app = Sermons.launch();
        activity = app.get();
        Sermons.openMediaWithFeed(activity);
    }

    @After
    public void stop() {
        app.close();
        server.stop();
    }

    private static File downloaded(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    /** Taps Download on the details page and lets AudioDownloadManager fetch the mp3. */
    private void download() throws Exception {
        tap(MainActivity.mediaSermonDetails.downloadButton);
        // The service is run by class and does not finish inside the tap, so the wait polls the
        // static flag until it clears.
        Sermons.run(AudioDownloadManager.class);
        Sermons.await(() -> !MainActivity.currentlyDownloadingSermon);
    }

    private String prefs(String key) {
        // The app's preferences file name is used as it stands; a missing key gives null.
        return activity.getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void downloadSavesTheIndexListsItAndDeleteRemovesBoth() throws Exception {
        Sermons.openSermon(activity, "Rooted", "Planted by Streams");
        download();
        // The progress dialog is the latest one shown, with its title checked while the download
        // completes.
        assertEquals("Sermon Downloading", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        // The file name is the sermon's date with underscores plus "revive.mp3"; 544 bytes matches
        // the server's mp3, and no ".part" file may remain once the download is done.
        File mp3 = downloaded("Feb_18_2024revive.mp3");
        assertEquals(544, mp3.length());
        assertFalse(new File(mp3.getPath() + ".part").exists());
        assertEquals(100, AudioDownloadManager.downloadProgress);
        assertEquals(View.VISIBLE, MainActivity.mediaSermonDetails.downloadButton.getVisibility());
        // The index in preferences is only written when DownloadSermonService runs, so it is run
        // before the check.
        Sermons.run(DownloadSermonService.class);
        assertTrue(prefs("downloadSeriesBitmapArray").contains("\"Planted by Streams\""));

        // A new start reads the index back
        app.close();
        app = Sermons.launch();
        activity = app.get();
        assertEquals(Collections.singletonList("Rooted"), MainActivity.downloadSeriesKeys);
        // The "bitmap" entry holds the path of a saved artwork file, not image data.
        assertTrue(new File(MainActivity.downloadSeriesBitmapArray.get("Rooted").get(0).get("bitmap")).isFile());

        // The tab is found by the index of "Media" in tabList, so the test does not depend on tab
        // order.
        tap(activity.findViewById(R.id.tabBarLinearLayout).findViewWithTag(activity.tabList.indexOf("Media")));
        tap(activity.findViewById(R.id.downloadsButton));
        assertSame(MainActivity.downloadedMediaFragment, shown(activity));
        tap(MainActivity.downloadedMediaFragment.getView().findViewWithTag("Rooted"));
        assertSame(MainActivity.downloadedMediaSermonsFragment, shown(activity));
        ListView list = MainActivity.downloadedMediaSermonsFragment.getView().findViewById(R.id.downloadedSermonsList);
        assertEquals(Arrays.asList("Planted by Streams", "Pastor Daniel Reyes", "Feb 18 2024"), texts(list.getChildAt(0)));
        // Opening a downloaded sermon shows the same details fragment, but with sharing hidden.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Sermons.idle(100);
        assertSame(MainActivity.mediaSermonDetails, shown(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.shareButton).getVisibility());

        // For a sermon already downloaded, the same button asks for confirmation and then deletes.
        tap(MainActivity.mediaSermonDetails.downloadButton);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete Planted by Streams?", shadowOf(confirm).getTitle());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Sermons.idle(100);
        assertFalse(mp3.exists());
        assertTrue(MainActivity.downloadSeriesKeys.isEmpty());
        assertSame(MainActivity.mediaFragment, shown(activity));
        // Running the service again rewrites the stored keys, which are now the empty JSON array.
        Sermons.run(DownloadSermonService.class);
        assertEquals("[]", prefs("downloadSeriesKeys"));
    }

    @Test
    public void anUndatedSermonDownloadsAndPlaysFromTheFile() throws Exception {
        Sermons.openSermon(activity, "Advent", "Light in the Dark");
        // A sermon with no date shows "N-A", and that text replaces the date in the file name.
        assertTrue(texts(MainActivity.mediaSermonDetails.getView()).contains("N-A"));
        download();
        File mp3 = downloaded("N-Arevive.mp3");
        assertEquals(544, mp3.length());

        // Tapping view 800 starts playback; the player service is then run and destroyed so its
        // player's data source can be read.
        tap(MainActivity.mediaSermonDetails.getView().findViewById(800));
        Sermons.idle(500);
        Sermons.run(MediaPlayerService.class).destroy();
        // The player must read the downloaded file through the app's FileProvider authority, not
        // stream from the server.
        assertEquals(DataSource.toDataSource(activity, FileProvider.getUriForFile(activity, "com.brilerex.revivechurch.provider", mp3)),
                shadowOf(MediaPlayerService.player).getDataSource());
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndNoIndexEntry() throws Exception {
        Sermons.openSermon(activity, "Steadfast", "Anchored in Hope");
        // The server stops after the details are loaded, so only the mp3 fetch fails.
        server.stop();
        download();
        assertFalse(downloaded("Mar_17_2024revive.mp3").exists());
        assertFalse(downloaded("Mar_17_2024revive.mp3.part").exists());
        assertTrue(MainActivity.downloadSeriesBitmapArray.isEmpty());
        assertEquals(View.VISIBLE, MainActivity.mediaSermonDetails.downloadButton.getVisibility());
        // No started service means nothing was queued to record an index entry.
        assertTrue(shadowOf(activity.getApplication()).getNextStartedService() == null);
    }
}
