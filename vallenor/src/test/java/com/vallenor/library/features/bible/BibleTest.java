/*
 * Opens ChurchActivity with a forgotten church against the VallenorServer from Host and checks the
 * in-app Bible area. Without a saved position it shows the first book's first chapter, the chooser
 * leads to another chapter and saves its book, and an area whose bibleType is youversion starts an
 * outside intent without taking over the screen. openChurch clears the saved book and chapter so
 * an earlier test's choice cannot leak in, and settles until an area is current; stop closes the
 * activity and then stops the server.
 */
package com.vallenor.library.features.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Host;
import com.vallenor.library.LibApplication;
import com.vallenor.library.R;
import com.vallenor.library.area.BibleArea;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;

import stubs.vallenor.VallenorServer;

/**
 * The sample church's in-app Bible (area "bible", the books and chapters under its images/bible/): the first
 * chapter, the chooser of books and chapters, and the hand-off to YouVersion when the church's area says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BibleTest {

    private VallenorServer server;
    private ActivityController<ChurchActivity> screen;
    private ChurchActivity activity;

    @Before
    public void openChurch() throws Exception {
        // Each test gets its own server, stopped in stop() after the activity is closed.
        server = Host.server();
        Host.forgetChurch();
        // the chapter read last, kept by an earlier test of this process
        LibApplication.getInstance().getSettings().edit().remove(BibleFragment.XTRA_BOOK_ID)
                .remove(BibleFragment.XTRA_CHAPTER_ID).commit();
        // setup() takes the activity through create, start and resume.
        screen = Robolectric.buildActivity(ChurchActivity.class).setup();
        activity = screen.get();
        // At most ten settle rounds; if no area becomes current, the loop ends quietly and the
        // test fails later on its assertions.
        for (int i = 0; i < 10 && activity.getCurrentArea() == null; i++) {
            Host.settle();
        }
    }

    @After
    public void stop() {
        screen.close();
        Host.stop(server);
    }

    private View content() {
        // The fragment currently shown in content_frame; requireView throws if its view has not
        // been created.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return fragment.requireView();
    }

    private String text(int id) {
        return ((TextView) content().findViewById(id)).getText().toString();
    }

    /** Taps the chooser's item with the text. */
    private void choose(String text) throws InterruptedException {
        RecyclerView chooser = content().findViewById(R.id.bible_chooser);
        // The chooser is measured and laid out by hand, 1080 px wide and up to 4000 px high, so
        // the RecyclerView creates its item views before the loop reads them.
        chooser.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        chooser.layout(0, 0, 1080, chooser.getMeasuredHeight());
        for (int i = 0; i < chooser.getChildCount(); i++) {
            View item = chooser.getChildAt(i);
            // An item is either a TextView itself or holds its label under android.R.id.text1;
            // items with neither are skipped.
            TextView label = item instanceof TextView ? (TextView) item : item.findViewById(android.R.id.text1);
            if (label != null && label.getText().toString().equals(text)) {
                item.performClick();
                // Settles after the tap, so the next choose call or assertion sees the chooser's
                // new state.
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" to choose");
    }

    @Test
    public void bibleOpensAChapterAndTheChooserAnother() throws Exception {
        activity.selectArea("bible");
        Host.settle();
        // No chapter read yet and no book "John" in this Bible: its first book's first chapter
        assertEquals("Genesis 1", text(R.id.bible_title));
        assertTrue(text(R.id.bible_text), text(R.id.bible_text).contains("In the beginning"));

        // Tapping the title opens the chooser on its list of books.
        content().findViewById(R.id.bible_title).performClick();
        Host.settle();
        // A book first, then a chapter number among that book's chapters.
        choose("Psalms");
        choose("23");
        assertEquals("Psalms 23", text(R.id.bible_title));
        assertTrue(text(R.id.bible_text), text(R.id.bible_text).contains("Yahweh is my shepherd"));
        // The chosen book is saved under XTRA_BOOK_ID, the same key openChurch clears so the next
        // test starts without it.
        assertEquals("PSA", LibApplication.getInstance().getSettings().getString(BibleFragment.XTRA_BOOK_ID, null));
    }

    @Test
    public void aYouVersionBibleHandsOffToTheApp() throws Exception {
        BibleArea area = (BibleArea) activity.getChurch().getAreaById("bible");
        // Re-reads the existing bible area from XML with bibleType youversion before it is
        // selected, so the selection takes the hand-off path.
        area.initFromXML(element("<a type=\"bible2\" id=\"bible\" name=\"Bible\" bibleType=\"youversion\"/>"));
        // The area shown before selecting, used to check that the selection leaves it in place.
        Object shown = activity.getCurrentArea();

        activity.selectArea("bible");
        Host.settle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // The started intent's data must contain the given package name; the failure message
        // prints the whole intent.
        assertTrue(String.valueOf(sent), sent.getDataString().contains("com.sirma.mobile.bible.android"));
        // The area creates no fragment, and the current area stays the one shown before.
        assertFalse(area.hasFragment());
        assertNotSame(area, activity.getCurrentArea());
        assertEquals(shown, activity.getCurrentArea());
    }

    private static Element element(String xml) throws Exception {
        // Parses the UTF-8 bytes of the string with a default DocumentBuilderFactory and returns
        // the root element.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }
}
