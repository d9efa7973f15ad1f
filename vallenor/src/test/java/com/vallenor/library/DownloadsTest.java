/*
 * Drives the app's podcast downloads end to end against the local VallenorServer. Each test begins
 * with the database file deleted, a new DownloadManager installed by DatabaseHost.restart, and the
 * church reloaded. A test then starts work through a podcast, a play-state update or the view
 * model, or writes completed rows and files directly with downloaded(). Results arrive on
 * background threads that post to the main looper, so they are polled: awaitRow and awaitGone run
 * Host.settle between reads of the DownloadItem table until the row reaches a status or
 * disappears. network() sets the active network's transport, which decides whether a queued
 * download is fetched.
 */
package com.vallenor.library;

import static com.vallenor.library.DatabaseHost.onWorker;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tonyodev.fetch2.Status;
import com.vallenor.library.area.SermonSeriesArea;
import com.vallenor.library.downloadManager.DownloadItemViewModel;
import com.vallenor.library.downloadManager.DownloadManager;
import com.vallenor.library.downloadManager.db.DownloadItem;
import com.vallenor.library.downloadManager.db.DownloadItemDao;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.PodCast;
import com.vallenor.library.repository.ChurchRepository;
import com.vallenor.library.repository.IOUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubs.vallenor.VallenorServer;

/** Podcast downloads of the sample church 42: from the stand-in into the DownloadItem table and files, deleted again. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    // the stand-in's series "Hope for Ordinary Days" of app feed 7 (feeds.service.example/churches/42/appfeeds/7.json)
    private static final String SERIES = "appfeed/serieslist/series/7/101";
    /**
     * A second series of the same feed, used to check that per-series deletes and counts leave it
     * alone.
     */
    private static final String OTHER_SERIES = "appfeed/serieslist/series/7/102";
    /**
     * Classpath resource holding the first episode's audio; the downloaded file must match its
     * bytes exactly.
     */
    private static final String AUDIO = "vallenor/feeds.service.example/churches/42/audio/hope-1.mp3";

    private VallenorServer server;
    private LibApplication app;
    private DownloadManager downloads;
    private Church church;

    @Before
    public void start() throws Exception {
        server = Host.server();
        // Waits until the app's own start has finished with the database before the file is
        // removed.
        app = DatabaseHost.startedApp();
        // Robolectric keeps files and singletons from test to test: each test starts with no downloads
        DatabaseHost.endProcess();
        // The delete runs after the singleton is closed, so no open connection keeps the old file
        // alive.
        app.deleteDatabase("database-name");
        // restart installs a new DownloadManager into the app and initialises it for the home
        // church against the now empty database.
        downloads = DatabaseHost.restart(app);
        // The cached church is dropped first, so loadChurchFull builds it anew rather than
        // returning a copy from an earlier test.
        Host.forgetChurch();
        church = ChurchRepository.loadChurchFull(ChurchRepository.createChurch(app.getHomeChurchId()), IOUtils.SOURCE.LATEST_CONTENT);
    }

    @After
    public void stop() throws Exception {
        DatabaseHost.endProcess();
        Host.stop(server);
    }

    /** The podcast's download (as its download button starts it): queued, fetched from the stand-in, completed. */
    @Test
    public void aSermonDownloadsFromTheStandInIntoItsRowAndFile() throws Exception {
        // Wi-Fi is set before the download starts, so the queue is allowed to fetch.
        network(NetworkCapabilities.TRANSPORT_WIFI);
        SermonSeriesArea series = (SermonSeriesArea) church.getAreaById(SERIES);
        // The series' entries come from an asynchronous load; getEntryAt(0) needs it finished.
        series.loadInitialAsync().get(10, TimeUnit.SECONDS);
        PodCast podcast = (PodCast) series.getEntryAt(0);

        // postDownload queues the episode. The row's status then follows the download, and
        // awaitRow polls until it is COMPLETED.
        podcast.postDownload(series);
        DownloadItem item = awaitRow(podcast.getAudioURL(), Status.COMPLETED);

        byte[] audio = resource(AUDIO);
        // Size and downloaded bytes both equal the resource's length, so the row records a whole
        // file.
        assertEquals(audio.length, item.getSize());
        assertEquals(audio.length, item.getDownloadedBytes());
        assertEquals(SERIES, item.getAreaId());
        assertEquals(podcast.getTitle(), item.getTitle());
        assertArrayEquals(audio, Files.readAllBytes(item.getLocalFile().toPath()));
        assertTrue(series.getHasDownloadedPodcasts());
        // onWorker returns an Integer; the cast unboxes it for the numeric assertEquals.
        assertEquals(1, (int) onWorker(() -> downloads.countDownloadedItemsInAreaByStatus(church.getId(), SERIES)));
    }

    /** Downloads are for Wi-Fi only: on a mobile network the podcast stays queued and no file is written. */
    @Test
    public void onAMobileNetworkTheDownloadWaitsInTheQueue() throws Exception {
        network(NetworkCapabilities.TRANSPORT_CELLULAR);
        PodCast podcast = podcast("101-1", "https://feeds.service.example/churches/42/audio/hope-1.mp3");

        podcast.postDownload(church.getAreaById(SERIES));
        // The row shows up as QUEUED. settle then gives the queue time to act, and the status read
        // after it must still be QUEUED.
        DownloadItem item = awaitRow(podcast.getAudioURL(), Status.QUEUED);
        Host.settle();

        assertEquals(Status.QUEUED.getValue(), dao().getByUrlOnWorker(podcast.getAudioURL()).getDownloadStatus());
        assertFalse(item.getLocalFile().exists());
    }

    /** A series' "delete downloads": unplayed downloads go, played ones keep their play state; other series stay. */
    @Test
    public void deletingASeriesDropsItsDownloadsAndKeepsThePlayState() throws Exception {
        SermonSeriesArea series = (SermonSeriesArea) church.getAreaById(SERIES);
        // The flag is set first, so the test can see the delete clear it.
        series.setHasDownloadedPodcasts(true);
        // Progress 0 marks the unplayed download and 1500 the played one, which decides whether
        // the delete removes the row or keeps it.
        DownloadItem unplayed = downloaded("https://feeds.service.example/churches/42/audio/hope-1.mp3", SERIES, 0);
        DownloadItem played = downloaded("https://feeds.service.example/churches/42/audio/hope-2.mp3", SERIES, 1500);
        DownloadItem other = downloaded("https://feeds.service.example/churches/42/audio/psalm-23.mp3", OTHER_SERIES, 0);

        // The view model deletes in the background. The other assertions rely on that work being
        // done once the unplayed row is gone.
        new DownloadItemViewModel(app).deleteDownloadItemsFromArea(church, SERIES);
        awaitGone(unplayed.getUrl());

        assertFalse(unplayed.getLocalFile().exists());
        DownloadItem kept = dao().getByUrlOnWorker(played.getUrl());
        // The played row stays with status NONE and its progress, while its file is deleted like
        // the others.
        assertEquals(Status.NONE.getValue(), kept.getDownloadStatus());
        assertEquals(1500, kept.getPlayProgress());
        assertFalse(played.getLocalFile().exists());
        assertFalse(series.getHasDownloadedPodcasts());
        assertEquals(0, (int) onWorker(() -> downloads.countDownloadedItemsInAreaByStatus(church.getId(), SERIES)));
        assertEquals(1, (int) onWorker(() -> downloads.countDownloadedItemsInAreaByStatus(church.getId(), OTHER_SERIES)));
        assertTrue(other.getLocalFile().exists());
    }

    /** deleteAll (a backup's restore) leaves no download of any church. */
    @Test
    public void deleteAllEmptiesTheTable() throws Exception {
        downloaded("https://feeds.service.example/churches/42/audio/hope-1.mp3", SERIES, 0);
        onWorker(() -> {
            // A row of another church, inserted on the same worker just before deleteAll, checks
            // that the delete is not limited to one church.
            app.getDatabase().downloadableItemDao().insertAll(new DownloadItem("https://other.example/1.mp3", "70", "s", "p", "P"));
            downloads.deleteAll();
            return null;
        });

        assertNull(dao().getByUrlOnWorker("https://feeds.service.example/churches/42/audio/hope-1.mp3"));
        assertNull(dao().getByUrlOnWorker("https://other.example/1.mp3"));
    }

    /** Playing a podcast keeps its progress in its row; a played podcast alone does not count as downloaded. */
    @Test
    public void thePlayStateIsKeptPerPodcast() throws Exception {
        SermonSeriesArea series = (SermonSeriesArea) church.getAreaById(SERIES);
        PodCast podcast = podcast("101-2", "https://feeds.service.example/churches/42/audio/hope-2.mp3");

        // true and 1500 come back as isPlaying and getPlayProgress on the row this call creates.
        downloads.updatePlayStatus(null, podcast, series, true, 60000, 1500);
        // A row made by playing alone has status NONE, since no download was queued.
        DownloadItem item = awaitRow(podcast.getAudioURL(), Status.NONE);

        assertTrue(item.isPlaying());
        assertEquals(1500, item.getPlayProgress());
        assertTrue(item.isPlayInProgress());
        assertEquals(1, onWorker(() -> downloads.getPlayedItems(church.getId())).size());
        assertFalse(series.getHasDownloadedPodcasts());
    }

    /**
     * After the process ends, the downloads area lists the downloads kept in the database, not a sermon only played;
     * its delete button drops one.
     */
    @Test
    public void theDownloadsScreenListsTheDownloadsOnlyAfterARestart() throws Exception {
        DownloadItem first = downloaded("https://feeds.service.example/churches/42/audio/hope-1.mp3", SERIES, 0);
        DownloadItem second = downloaded("https://feeds.service.example/churches/42/audio/psalm-23.mp3", OTHER_SERIES, 0);
        PodCast played = podcast("101-2", "https://feeds.service.example/churches/42/audio/hope-2.mp3");
        downloads.updatePlayStatus(null, played, church.getAreaById(SERIES), false, 60000, 1500);
        awaitRow(played.getAudioURL(), Status.NONE);
        // The restart closes and reopens the database and replaces the DownloadManager, so the
        // screen reads only what the file holds.
        DatabaseHost.restart(app);

        try (ActivityController<ChurchActivity> screen = Robolectric.buildActivity(ChurchActivity.class).setup()) {
            // setup() returns before the church has loaded; settle rounds run until an area is
            // current, at most 10.
            for (int i = 0; i < 10 && screen.get().getCurrentArea() == null; i++) {
                Host.settle();
            }
            screen.get().selectArea("downloads");
            // the list fills once the database query behind it has answered
            RecyclerView list = null;
            // The list is looked up again each round, since the downloads area's views may not
            // exist yet. The loop stops at two items; the played-only row would make a third.
            for (int i = 0; i < 20 && (list == null || list.getAdapter().getItemCount() < 2); i++) {
                Host.settle();
                list = screen.get().findViewById(R.id.downloads_list);
            }
            // Measuring and laying out at 360x640 makes the RecyclerView bind its rows into child
            // views, which the title loop reads.
            list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 360, 640);
            assertEquals(2, list.getAdapter().getItemCount());
            Set<String> titles = new HashSet<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                titles.add(((TextView) list.getChildAt(i).findViewById(R.id.download_title)).getText().toString());
            }
            // downloaded() titles each row "Sermon " plus its URL's hash, so the two titles differ
            // and identify the two downloads.
            assertEquals(Set.of(first.getTitle(), second.getTitle()), titles);

            list.getChildAt(0).findViewById(R.id.download_delete).performClick();
            // The delete is asynchronous. Polling runs until one item is left, at most 40 rounds.
            for (int i = 0; i < 40 && list.getAdapter().getItemCount() > 1; i++) {
                Host.settle();
            }
            assertEquals(1, list.getAdapter().getItemCount());
        }
    }

    /**
     * Replaces the active network's capabilities with the given transport plus internet,
     * overriding the transport-less setting Host.server made.
     */
    private void network(int transport) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    private PodCast podcast(String id, String audioUrl) {
        PodCast podcast = new PodCast(church);
        podcast.setId(id);
        podcast.setTitle("Sermon " + id);
        podcast.setAudioURL(audioUrl);
        return podcast;
    }

    /** A completed download as Fetch leaves it: the row (added a second apart, in order) and its file. */
    private DownloadItem downloaded(String url, String areaId, long playProgress) throws Exception {
        // The item id is the URL's last path segment, for example hope-1.mp3, and the title is
        // "Sermon " plus the URL's hash.
        DownloadItem item = new DownloadItem(url, church.getId(), areaId, url.substring(url.lastIndexOf('/') + 1), "Sermon " + url.hashCode());
        // The added date is now plus one second per URL character. A URL ending psalm-23.mp3 is 2
        // characters longer than one ending hope-1.mp3, so it lands 2 s later. The hope-1 and
        // hope-2 URLs have equal length and get the same date.
        item.setAddedDate(new java.util.Date(System.currentTimeMillis() + url.length() * 1000L));
        // The download manager id is taken from the URL's hash rather than from a counter.
        item.setDownloadManagerId(url.hashCode());
        item.setDownloadStatus(Status.COMPLETED.getValue());
        item.setPlayDuration(60000);
        item.setPlayProgress(playProgress);
        // Three placeholder bytes give the row a real file, so a delete can be checked by the
        // file's absence.
        Files.write(item.getLocalFile().toPath(), new byte[]{1, 2, 3});
        onWorker(() -> {
            app.getDatabase().downloadableItemDao().insertAll(item);
            return null;
        });
        return item;
    }

    private Rows dao() {
        // A new dao is taken from app.getDatabase() on every call, so reads after a restart go to
        // the reopened database.
        return new Rows(app.getDatabase().downloadableItemDao());
    }

    /** The table, read off the main thread. */
    private static final class Rows {
        private final DownloadItemDao dao;

        Rows(DownloadItemDao dao) {
            this.dao = dao;
        }

        DownloadItem getByUrlOnWorker(String url) throws Exception {
            return onWorker(() -> dao.getByUrl(url));
        }
    }

    /**
     * Up to 40 rounds; each settle sleeps about 1 s, so the wait is bounded near 40 s. Each read
     * runs on a worker thread.
     */
    private DownloadItem awaitRow(String url, Status status) throws Exception {
        for (int i = 0; i < 40; i++) {
            Host.settle();
            DownloadItem item = dao().getByUrlOnWorker(url);
            if (item != null && item.getDownloadStatus() == status.getValue()) {
                return item;
            }
        }
        // Reached when the row never appears or never takes the wanted status; the message names
        // both.
        throw new AssertionError("no " + status + " row for " + url);
    }

    private void awaitGone(String url) throws Exception {
        // Stops as soon as the row is gone. The assertNull below then fails only if it never went
        // within 40 rounds.
        for (int i = 0; i < 40 && dao().getByUrlOnWorker(url) != null; i++) {
            Host.settle();
        }
        assertNull(dao().getByUrlOnWorker(url));
    }

    private static byte[] resource(String name) throws Exception {
        // A missing resource makes in null, and the read then throws a NullPointerException.
        try (InputStream in = DownloadsTest.class.getClassLoader().getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }
}
