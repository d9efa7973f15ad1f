/*
 * Robolectric tests of the sermons area: list order and the sort menu, the date box on rows
 * without thumbnails, the detail fragment's buttons and the intents they send, play progress in a
 * row, and download then delete through the download table. Each test works on a newly opened
 * ChurchScreen. Anything that touches the Room database goes through onWorker(), which runs a
 * Callable on a single-thread executor and blocks up to 10 s for its result. Background work is
 * awaited by looping Host.settle() a bounded number of times and checking the result after each
 * round.
 */
package com.vallenor.library.features.podcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallenor.library.Host;
import com.vallenor.library.LibApplication;
import com.vallenor.library.PodCastAudioPlayerActivity;
import com.vallenor.library.R;
import com.vallenor.library.VideoPlayerActivity;
import com.vallenor.library.downloadManager.db.DownloadItem;
import com.vallenor.library.downloadManager.db.DownloadItemDao;
import com.vallenor.library.features.events.ChurchScreen;
import com.vallenor.library.features.notes.NoteDetailFragment;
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
import org.robolectric.fakes.RoboMenuItem;

/**
 * The sermons area ("sermons", type podcast) of the sample church 42 from the stand-in's podcasts.xml: the list and
 * its sort, and a sermon's detail handing off to the players, the notes, the download and the share sheet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PodcastsTest {
    /**
     * Audio address of the second sermon; the share text and the download table row are both
     * matched against it.
     */
    private static final String HOPE_AT_HOME_AUDIO = "https://feeds.service.example/churches/42/audio/hope-3.mp3";

    private ChurchScreen screen;

    @Before
    public void open() throws Exception {
        screen = ChurchScreen.open();
    }

    @After
    public void close() {
        screen.close();
    }

    /**
     * The cast fails the test if the area shows any fragment other than the sermons list.
     */
    private PodCastsFragment sermons() throws InterruptedException {
        return (PodCastsFragment) screen.select("sermons");
    }

    @Test
    public void theSermonsListNewestFirstAndTheMenuSortsThemByTitle() throws Exception {
        RecyclerView list = sermons().mRecyclerView;
        // Default order is by date, newest first.
        assertEquals(Arrays.asList("Hope at Rest", "Hope at Home", "Hope at Work"), ChurchScreen.rowTitles(list));

        // Each click toggles the sort: the first orders by title (Home, Rest, Work), the second
        // goes back to date order.
        shadowOf(screen.activity).clickMenuItem(R.id.menu_podcasts_sort);
        screen.idle();
        assertEquals(Arrays.asList("Hope at Home", "Hope at Rest", "Hope at Work"), ChurchScreen.rowTitles(list));

        shadowOf(screen.activity).clickMenuItem(R.id.menu_podcasts_sort);
        screen.idle();
        assertEquals(Arrays.asList("Hope at Rest", "Hope at Home", "Hope at Work"), ChurchScreen.rowTitles(list));
    }

    /** The "sermon" area (the type's other name, no thumbnails) shows a date box per row while sorted by date only. */
    @Test
    public void rowsWithoutThumbnailsShowTheirDateWhileSortedByDateOnly() throws Exception {
        // Selects the other area of the same type, whose rows have no thumbnails.
        RecyclerView list = ((PodCastsFragment) screen.select("sermon")).mRecyclerView;
        ChurchScreen.layOut(list);
        // findViewHolderForAdapterPosition returns null for positions not laid out, which is why
        // layOut runs first.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_date_box).getVisibility());
        // The date box shows only the day of the month.
        assertEquals("29", ((TextView) first.findViewById(R.id.day)).getText().toString());
        assertEquals("Hope at Rest", ((TextView) first.findViewById(R.id.item_title)).getText().toString());
        assertEquals("Pastor Sam Example", ((TextView) first.findViewById(R.id.item_description1)).getText().toString());

        // Under title order the first row becomes the second sermon and its date box is GONE.
        shadowOf(screen.activity).clickMenuItem(R.id.menu_podcasts_sort);
        screen.idle();
        ChurchScreen.layOut(list);
        first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Hope at Home", ((TextView) first.findViewById(R.id.item_title)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.item_date_box).getVisibility());
    }

    @Test
    public void aTappedSermonShowsItsDetailAndHandsItsAudioVideoAndShareOff() throws Exception {
        // Row 1 is the second sermon; its detail receives the entry id as the XTRA_ENTRY_ID
        // argument.
        screen.tapRow(sermons().mRecyclerView, 1);
        PodCastDetailFragment detail = (PodCastDetailFragment) screen.content();
        assertEquals("sermon-2026-11-22", detail.requireArguments().getString(LibApplication.XTRA_ENTRY_ID));
        assertEquals("Hope at Home", text(detail, R.id.title));
        assertEquals("Jordan Sample", text(detail, R.id.author_name));

        // The play button starts the audio player with the title and entry id as extras.
        detail.requireView().findViewById(R.id.playButton).performClick();
        Intent audio = screen.sent();
        assertEquals(PodCastAudioPlayerActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("Hope at Home", audio.getStringExtra(PodCastAudioPlayerActivity.XTRA_TITLE));
        assertEquals("sermon-2026-11-22", audio.getStringExtra(LibApplication.XTRA_ENTRY_ID));

        // The video choice is a context menu item, so onContextItemSelected is called directly
        // with a RoboMenuItem instead of a long press.
        detail.onContextItemSelected(new RoboMenuItem(R.id.menu_play_video));
        Intent video = screen.sent();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://media.church.example/video/hope-3.mp4", video.getStringExtra(VideoPlayerActivity.XTRA_VIDEO_URL));

        // Share sends a chooser; the intent it offers is carried as the chooser's EXTRA_INTENT.
        detail.requireView().findViewById(R.id.shareButton).performClick();
        Intent chooser = screen.sent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hope at Home", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share text is its own failure message and must carry both the audio and the video
        // address.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains(HOPE_AT_HOME_AUDIO));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://media.church.example/video/hope-3.mp4"));
    }

    /** The notes button opens the sermon's note of the notes area; a link that is no note opens as a page. */
    @Test
    public void theNotesButtonOpensTheSermonsNoteOrElseItsLink() throws Exception {
        screen.tapRow(sermons().mRecyclerView, 1);
        // The second sermon has a matching note, so its notes button opens NoteDetailFragment
        // inside the app.
        screen.content().requireView().findViewById(R.id.notesButton).performClick();
        Host.settle();
        assertEquals(NoteDetailFragment.class, screen.content().getClass());
        assertEquals("note-2026-11-22", screen.content().requireArguments().getString(LibApplication.XTRA_ENTRY_ID));

        // The third sermon's notes link matches no note.
        screen.tapRow(sermons().mRecyclerView, 2);
        screen.content().requireView().findViewById(R.id.notesButton).performClick();
        Host.settle();
        Intent page = screen.sent();
        // The link may leave as an intent or open in an in-app fragment; when no intent was sent,
        // the fragment's arguments are searched for the address instead.
        String url = page != null ? page.getDataString() : String.valueOf(screen.content().getArguments());
        assertTrue(url, url.contains("https://www.church.example/sermons/hope-at-work"));
    }

    /** A sermon played part way shows how far in its row; the others show no progress. */
    @Test
    public void aSermonPlayedPartWayShowsItsProgressInTheList() throws Exception {
        PodCastsFragment fragment = sermons();
        PodCast played = (PodCast) fragment.getArea().getEntryById("sermon-2026-11-22");
        // Records play status straight through the download manager: 60000 becomes the bar's max
        // and 1500 its progress, so the bar shows 1500 of 60000, 2.5 %.
        LibApplication.getInstance().getDownloadManager().updatePlayStatus(null, played, fragment.getArea(), false, 60000, 1500);
        try {
            ProgressBar progress = null;
            // The status reaches the list later, so each round settles, lays the list out again
            // and reads row 1's bar anew, up to ten rounds.
            for (int i = 0; i < 10 && (progress == null || progress.getVisibility() != View.VISIBLE); i++) {
                Host.settle();
                ChurchScreen.layOut(fragment.mRecyclerView);
                progress = fragment.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.play_progress);
            }
            assertEquals(View.VISIBLE, progress.getVisibility());
            assertEquals(1500, progress.getProgress());
            assertEquals(60000, progress.getMax());
            // Row 0 was never played, so its bar stays INVISIBLE, keeping its space, rather than
            // GONE.
            assertEquals(View.INVISIBLE, fragment.mRecyclerView.findViewHolderForAdapterPosition(0).itemView
                    .findViewById(R.id.play_progress).getVisibility());
        } finally {
            // Clears the download table in finally so the recorded play status does not carry into
            // later tests.
            onWorker(() -> {
                LibApplication.getInstance().getDatabase().downloadableItemDao().delete();
                return null;
            });
        }
    }

    /** The download button queues the sermon's audio (a row of the download table), the next tap deletes it. */
    @Test
    public void theDownloadButtonDownloadsTheAudioAndTheNextTapDeletesIt() throws Exception {
        screen.tapRow(sermons().mRecyclerView, 1);
        PodCastDetailFragment detail = (PodCastDetailFragment) screen.content();
        TextView download = detail.requireView().findViewById(R.id.downloadButton);
        // Before any download the button shows the download hint.
        assertEquals(screen.activity.getString(R.string.podcast_download_button_hint), download.getText().toString());

        download.performClick();
        DownloadItem item = null;
        // Up to 20 settle rounds for the queued download to appear as a row.
        for (int i = 0; i < 20 && item == null; i++) {
            Host.settle();
            item = row(HOPE_AT_HOME_AUDIO);
        }
        assertNotNull(item);
        assertEquals("sermon-2026-11-22", item.getItemId());
        assertEquals("sermons", item.getAreaId());

        // The delete tap goes to the text button once the download is COMPLETED and to the image
        // button while it is not.
        detail.requireView().findViewById(item.getDownloadStatus() == com.tonyodev.fetch2.Status.COMPLETED.getValue()
                ? R.id.downloadButton : R.id.imageDownloadButton).performClick();
        // Up to 20 settle rounds for the row to be removed.
        for (int i = 0; i < 20 && row(HOPE_AT_HOME_AUDIO) != null; i++) {
            Host.settle();
        }
        assertNull(row(HOPE_AT_HOME_AUDIO));
        // Once deleted, the button shows the download hint again.
        assertEquals(screen.activity.getString(R.string.podcast_download_button_hint), download.getText().toString());
    }

    private static String text(androidx.fragment.app.Fragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    /** The download table's row of the URL. */
    private static DownloadItem row(String url) throws Exception {
        // The DAO is fetched on the test thread; only the query itself runs on the worker.
        DownloadItemDao dao = LibApplication.getInstance().getDatabase().downloadableItemDao();
        return onWorker(() -> dao.getByUrl(url));
    }

    /** Runs the work off the main thread, as Room demands. */
    private static <T> T onWorker(Callable<T> work) throws Exception {
        // A new executor per call, shut down in finally so its thread ends; get rethrows the
        // work's exception wrapped in ExecutionException and throws TimeoutException after 10 s.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(work).get(10, TimeUnit.SECONDS);
        } finally {
            worker.shutdown();
        }
    }
}
