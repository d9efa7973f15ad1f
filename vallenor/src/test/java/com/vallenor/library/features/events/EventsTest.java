package com.vallenor.library.features.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vallenor.library.R;
import com.vallenor.library.area.EventsArea;
import com.vallenor.library.model.Event;
import com.vallenor.library.util.maps.GMapV2Fragment;

import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The events area of the sample church 42 (feed events.xml of the stand-in, 20 a page): its list, its pages, its
 * refresh, an event's detail with its place and the registration links, the events' date line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EventsTest {
    /**
     * Replaced before each test and closed after it, so no test reuses another's activity or
     * server.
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
    public void theListLoadsPagesOnAndRefreshes() throws Exception {
        EventsFragment fragment = (EventsFragment) screen.select("events");
        EventsArea area = fragment.getArea();
        RecyclerView list = screen.list();
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(ChurchScreen.texts(list).contains("Carols by Candlelight"));

        // the end of the list asks for the next page (offset 20)
        list.scrollBy(0, 100000);
        // waitUntil returns quietly after about 20 s, so if the page never comes, the next
        // assertion is the one that fails.
        ChurchScreen.waitUntil(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Easter Sunday", area.getEntryAt(4).getTitle());

        // a changed feed replaces the pages
        Event first = area.getEntryAt(0);
        // The entries' last update goes back to the epoch before the pull. The checks after it
        // expect new Event objects and the first page's four rows again, not five.
        area.getEntries().setLastUpdate(new Date(0));
        screen.pull();
        // This compares identity, so an equal but rebuilt entry still passes, while the kept
        // object fails.
        assertNotSame(first, area.getEntryAt(0));
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void anEventShowsItsDetailAndItsRegistrationPage() throws Exception {
        screen.select("events");
        RecyclerView list = screen.list();
        // the carols' registration form is an Elvanto link in the content: the row offers it
        View carols = list.getLayoutManager().findViewByPosition(0);
        View register = carols.findViewById(R.id.item_registration_button);
        assertEquals(View.VISIBLE, register.getVisibility());
        register.performClick();
        // sent() reads the intent the click started; its data is the form link taken from the
        // event's content.
        assertEquals("https://example.elvanto.com/form/carols-2026/", screen.sent().getDataString());

        list.getLayoutManager().findViewByPosition(1).performClick();
        // The detail's view exists only after the fragment transaction runs on the main looper,
        // hence the wait on both conditions.
        ChurchScreen.waitUntil(() -> screen.content() instanceof EventDetailFragment && screen.content().getView() != null);
        View detail = screen.content().requireView();
        String texts = ChurchScreen.texts(detail);
        assertTrue(texts.contains("Men's Retreat"));
        assertTrue(texts.contains("Lakeside Camp, 1 Shore Road, Exampleton"));
        detail.findViewById(R.id.event_registration_button).performClick();
        Intent page = screen.sent();
        assertEquals("https://www.church.example/events/retreat/register", page.getDataString());
    }

    /** The retreat's detail shows its place on a map and offers directions; Youth Night, without coordinates, its address only. */
    @Test
    public void anEventShowsItsPlaceAndDirectionsAndOneWithoutCoordinatesItsAddressOnly() throws Exception {
        screen.select("events");
        // tapRow first lays the list out at 1080 by 4000 so that row 1 has a view holder to click.
        screen.tapRow(screen.list(), 1);
        ChurchScreen.waitUntil(() -> screen.content() instanceof EventDetailFragment && screen.content().getView() != null);
        EventDetailFragment retreat = (EventDetailFragment) screen.content();
        ChurchScreen.waitUntil(() -> retreat.getChildFragmentManager().findFragmentById(R.id.event_map_container) != null);
        assertTrue(retreat.getChildFragmentManager().findFragmentById(R.id.event_map_container) instanceof GMapV2Fragment);
        View detail = retreat.requireView();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.event_map_container).getVisibility());
        detail.findViewById(R.id.event_directions_button).performClick();
        // The geo URI carries the coordinates twice, as the centre and in q, labelled with the
        // title, whose spaces are encoded as %20.
        assertEquals("geo:40.1042,-75.2042?q=40.1042,-75.2042(Men's%20Retreat)", screen.sent().getDataString());

        // idle() runs the main looper for 800 ms so that the list is back before row 3 is tapped.
        screen.activity.onBackPressed();
        screen.idle();
        screen.tapRow(screen.list(), 3);
        // Checking that the content is not the retreat stops the wait from ending while the old
        // detail is still shown.
        ChurchScreen.waitUntil(() -> screen.content() instanceof EventDetailFragment && screen.content() != retreat
                && screen.content().getView() != null);
        View youth = screen.content().requireView();
        // texts() ends each view's text with a newline, so this matches a view whose whole text is
        // the title.
        assertTrue(ChurchScreen.texts(youth).contains("Youth Night\n"));
        assertTrue(ChurchScreen.texts(youth).contains("Youth Hall, 3 Chapel Lane, Exampleton"));
        // GONE rather than INVISIBLE: the map and the button take no space.
        assertEquals(View.GONE, youth.findViewById(R.id.event_map_container).getVisibility());
        assertEquals(View.GONE, youth.findViewById(R.id.event_directions_button).getVisibility());
    }

    /**
     * The date line of a row and of the detail: which parts of start and end it shows. The expected texts are built
     * with the platform's own date formats, so they hold in any locale rendering.
     */
    @Test
    public void theDateLineShowsTheStartAndTheEndAsTheEventLasts() {
        Context ctx = screen.activity;
        Date start = local(2026, Calendar.DECEMBER, 20, 18, 0);
        Date sameDay = local(2026, Calendar.DECEMBER, 20, 19, 30);
        Date nextDay = local(2026, Calendar.DECEMBER, 21, 9, 0);
        // Weekday, date and year, abbreviated; adding FORMAT_SHOW_TIME gives the timed form used
        // for timed events.
        int date = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_ABBREV_ALL;
        String startDate = DateUtils.formatDateTime(ctx, start.getTime(), date);
        String startDateTime = DateUtils.formatDateTime(ctx, start.getTime(), date | DateUtils.FORMAT_SHOW_TIME);

        // A timed event ending the same day shows the start's date and time, then only the end's
        // time.
        assertEquals(ctx.getString(R.string.events_item_date_same_day_two_hours, startDateTime,
                DateFormat.getTimeFormat(ctx).format(sameDay)), dateLine(start, sameDay, false));
        assertEquals(ctx.getString(R.string.events_item_date_all_day, startDate), dateLine(start, sameDay, true));
        assertEquals(startDate, dateLine(start, null, false));
        // An event ending on a later day shows both full ends; if it is all-day, both are dates
        // only, with the end wrapped in the all-day text.
        assertEquals(ctx.getString(R.string.events_item_date_multiday, startDateTime,
                        DateUtils.formatDateTime(ctx, nextDay.getTime(), date | DateUtils.FORMAT_SHOW_TIME)),
                dateLine(start, nextDay, false));
        assertEquals(ctx.getString(R.string.events_item_date_multiday, startDate, ctx.getString(
                        R.string.events_item_date_all_day, DateUtils.formatDateTime(ctx, nextDay.getTime(), date))),
                dateLine(start, nextDay, true));
        // Without a start the line is empty, even when an end is set.
        assertEquals("", dateLine(null, nextDay, false));
    }

    private String dateLine(Date start, Date end, boolean allDay) {
        // Only start, end and the all-day flag are set; nothing comes from the feed.
        Event event = new Event(screen.church);
        event.setStart(start);
        event.setEnd(end);
        event.setAllDay(allDay);
        return EventsArea.Companion.formatEventStartDate(screen.activity, event);
    }

    private static Date local(int year, int month, int day, int hour, int minute) {
        // clear() zeroes every field first, so seconds and milliseconds are zero, and the local
        // time zone applies.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTime();
    }
}
