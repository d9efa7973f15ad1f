/*
 * Drives the church screen's sermon series area under Robolectric and checks what its lists show.
 * Each test opens a ChurchScreen with an empty download table and clears that table again before
 * the screen closes. The tests cover three things: opening a series and then a sermon's detail,
 * the last-played row that appears above the series once a play status is stored, and the menu
 * filter that narrows a series to its downloaded sermons. HOPE ties together the area looked up on
 * the church and the download row inserted for it.
 */
package com.vallenor.library.features.sermonseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tonyodev.fetch2.Status;
import com.vallenor.library.Host;
import com.vallenor.library.LibApplication;
import com.vallenor.library.R;
import com.vallenor.library.area.SermonSeriesArea;
import com.vallenor.library.downloadManager.db.DownloadItem;
import com.vallenor.library.features.events.ChurchScreen;
import com.vallenor.library.features.podcasts.PodCastDetailFragment;
import com.vallenor.library.model.PodCast;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The sermon series area ("series", type sermonserielist, app feed 7) of the sample church 42 from the stand-in's
 * appfeeds/7.json: the series, the last played sermon above them, a series' sermons and their all/downloaded filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SermonSeriesTest {
    /**
     * Area id of the first series. It is used both to find the area with getAreaById and as the
     * area id of the DownloadItem, so the filter test's download belongs to this series.
     */
    private static final String HOPE = "appfeed/serieslist/series/7/101";

    private ChurchScreen screen;

    @Before
    public void open() throws Exception {
        screen = ChurchScreen.open();
        // The download table is emptied on a separate thread through onWorker, which waits up to
        // ten seconds. A play status or download left by an earlier test would otherwise add a
        // last-played row or a filtered sermon.
        onWorker(() -> {
            LibApplication.getInstance().getDatabase().downloadableItemDao().delete();
            return null;
        });
    }

    @After
    public void close() throws Exception {
        // Emptied again before the screen closes, so the next test's open starts from the same
        // empty table.
        onWorker(() -> {
            LibApplication.getInstance().getDatabase().downloadableItemDao().delete();
            return null;
        });
        screen.close();
    }

    /**
     * Selects the "series" area and returns its fragment's list. The cast throws
     * ClassCastException if that area opens another fragment.
     */
    private RecyclerView series() throws InterruptedException {
        return ((SermonSeriesListFragment) screen.select("series")).mRecyclerView;
    }

    @Test
    public void theSeriesListAndATappedSeriesShowsItsSermonsAndASermonsDetail() throws Exception {
        RecyclerView list = series();
        assertEquals(Arrays.asList("Hope for Ordinary Days", "Psalms for the Road"), ChurchScreen.rowTitles(list));

        // Row 0 is the first series. Tapping it must make that series' area the current one.
        screen.tapRow(list, 0);
        SermonSeriesArea hope = (SermonSeriesArea) screen.church.getAreaById(HOPE);
        assertSame(hope, screen.activity.getCurrentArea());
        RecyclerView sermons = ((SermonSeriesFragment) screen.content()).mRecyclerView;
        // the three sermons, then the row of cards of the feed's series
        assertEquals(4, sermons.getAdapter().getItemCount());
        // Only the first three rows are compared, because the fourth is the cards row rather than
        // a sermon.
        assertEquals(Arrays.asList("Hope in the Morning", "Hope at Work", "Hope at Home"), ChurchScreen.rowTitles(sermons).subList(0, 3));

        // Index 1 is the second sermon. Its detail must carry the entry id "101-2" and show the
        // series title, visible and equal to the area's long title.
        screen.tapRow(sermons, 1);
        PodCastDetailFragment detail = (PodCastDetailFragment) screen.content();
        assertEquals("101-2", detail.requireArguments().getString(LibApplication.XTRA_ENTRY_ID));
        assertEquals("Hope at Work", text(detail.requireView(), R.id.title));
        TextView seriesTitle = detail.requireView().findViewById(R.id.series_title);
        assertEquals(View.VISIBLE, seriesTitle.getVisibility());
        assertEquals(hope.getLongTitle(), seriesTitle.getText().toString());
    }

    /** A sermon half played shows as "last played" above the series; its tap opens the sermon's series. */
    @Test
    public void theSermonLastPlayedShowsAboveTheSeriesAndOpensItsSeries() throws Exception {
        SermonSeriesArea hope = (SermonSeriesArea) screen.church.getAreaById(HOPE);
        // Loads the series' entries first so that getEntryAt(1) has the second sermon. The wait is
        // capped at ten seconds.
        hope.loadInitialAsync().get(10, TimeUnit.SECONDS);
        PodCast played = (PodCast) hope.getEntryAt(1);
        // Stores a play status for that sermon, which is what the series list reads to show a
        // last-played row.
        LibApplication.getInstance().getDownloadManager().updatePlayStatus(null, played, hope, false, 60000, 1500);

        RecyclerView list = series();
        // The list fills asynchronously. It is settled up to ten times, stopping once it holds
        // three rows: the last-played row plus the two series. If it never gets there, the asserts
        // below fail.
        for (int i = 0; i < 10 && list.getAdapter().getItemCount() < 3; i++) {
            Host.settle();
        }
        SermonSeriesListAdapter adapter = (SermonSeriesListAdapter) list.getAdapter();
        assertTrue(adapter.isShowLastPlayedItem());
        assertEquals(Arrays.asList("Hope at Work", "Hope for Ordinary Days", "Psalms for the Road"), ChurchScreen.rowTitles(list));

        // Row 0 is now the played sermon. Its tap opens the sermon's series area, not the sermon's
        // detail.
        screen.tapRow(list, 0);
        assertSame(hope, screen.activity.getCurrentArea());
    }

    /** The menu's filter leaves the downloaded sermons of the series, and turns back to all of them. */
    @Test
    public void theDownloadedFilterShowsOnlyTheDownloadedSermons() throws Exception {
        String url = "https://feeds.service.example/churches/42/audio/hope-2.mp3";
        // A download of the second sermon, marked COMPLETED. It is inserted before the series is
        // opened, so the filter finds it on its first run.
        DownloadItem item = new DownloadItem(url, screen.church.getId(), HOPE, "101-2", "Hope at Work");
        item.setDownloadStatus(Status.COMPLETED.getValue());
        onWorker(() -> {
            LibApplication.getInstance().getDatabase().downloadableItemDao().insertAll(item);
            return null;
        });
        screen.tapRow(series(), 0);
        SermonSeriesFragment sermons = (SermonSeriesFragment) screen.content();
        Host.settle();

        // The first click switches to downloaded only. The all view counts 4 as three sermons plus
        // one row, so the filtered 2 is the one downloaded sermon plus that same extra row.
        shadowOf(screen.activity).clickMenuItem(R.id.menu_sermonseries_filter);
        Host.settle();
        assertEquals(2, sermons.mRecyclerView.getAdapter().getItemCount());
        assertEquals("Hope at Work", ChurchScreen.rowTitles(sermons.mRecyclerView).get(0));

        // A second click on the same item toggles back to all sermons, giving 4 rows again.
        shadowOf(screen.activity).clickMenuItem(R.id.menu_sermonseries_filter);
        Host.settle();
        assertEquals(4, sermons.mRecyclerView.getAdapter().getItemCount());
    }

    /**
     * Throws if the id is missing from the view or is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Creates a fresh single-thread executor per call and waits up to ten seconds for the result.
     * A failure in the work is rethrown wrapped in ExecutionException, and a slow task ends in
     * TimeoutException. The finally block shuts the executor down even when the wait fails.
     */
    private static <T> T onWorker(Callable<T> work) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(work).get(10, TimeUnit.SECONDS);
        } finally {
            worker.shutdown();
        }
    }
}
