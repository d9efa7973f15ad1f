/*
 * Unit tests, run under Robolectric so Android views can be built off-device, that pin down helper
 * behaviour the feed and chat code relies on. They cover ISO 8601 parsing of offsets, fractions,
 * date-only and zoneless text, and XML entity decoding, trimming and direct-child lookup. They
 * also cover local-midnight day arithmetic, mention tokens shown as display names, and a layout
 * that takes a gesture away from its child. Tests that depend on the default time zone set it
 * explicitly and restore it in a finally block, so results hold on any machine.
 */
package com.vallenor.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;
import android.view.View;

import com.vallenor.library.features.common.chats.MentionMessageTextView;
import com.vallenor.library.view.NoChildEventsLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

/** The feed parsing helpers (dates, XML text), day arithmetic, the chat's mention rendering and a touch-taking layout. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void iso8601AcceptsZoneOffsetsAndFractions() throws ParseException {
        long expected = 1709634600000L; // 2024-03-05T10:30:00Z
        assertEquals(expected, ISO8601DateParser.parse("2024-03-05T10:30:00Z").getTime());
        // Offsets are accepted both with a colon (-05:00) and without one (+0200), and each
        // resolves to the same instant.
        assertEquals(expected, ISO8601DateParser.parse("2024-03-05T05:30:00-05:00").getTime());
        assertEquals(expected, ISO8601DateParser.parse("2024-03-05T12:30:00+0200").getTime());
        // Fraction digits beyond milliseconds are dropped, so .123456 adds 123 ms.
        assertEquals(expected + 123, ISO8601DateParser.parse("2024-03-05T10:30:00.123456Z").getTime());
        // A date with only a zone means midnight UTC, which is 10.5 h (37,800,000 ms) before
        // 10:30Z.
        assertEquals(expected - 37_800_000L, ISO8601DateParser.parse("2024-03-05Z").getTime());
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
            // Surrounding spaces are trimmed and text with no zone is read in the default zone:
            // 05:30 at GMT-05:00 is 10:30Z.
            assertEquals(expected, ISO8601DateParser.parse(" 2024-03-05T05:30 ").getTime());
        } finally {
            TimeZone.setDefault(saved);
        }
        // Month 13 must be rejected rather than rolled over, and so must a one-digit offset.
        for (String bad : new String[]{"", "yesterday", "2024-13-05T10:30:00Z", "2024-03-05T10:30:00+5"}) {
            try {
                ISO8601DateParser.parse(bad);
                // The catch below handles only ParseException, so this AssertionError escapes and
                // fails the test if a bad string is accepted.
                throw new AssertionError("parsed " + bad);
            } catch (ParseException expectedError) {
                // rejected
            }
        }
    }

    @Test
    public void xmlTextIsUnescapedAndTrimmed() throws Exception {
        // Named, decimal and hex character references are all decoded, and the leading spaces and
        // trailing newline are trimmed.
        assertEquals("Tom & Jerry <3 \"é\" 'x'", XMLUtils.getFromXML("  Tom &amp; Jerry &lt;3 &quot;&#233;&quot; &#x27;x&apos;\n"));
        // A bare ampersand that starts no entity is kept as written.
        assertEquals("a & b", XMLUtils.getFromXML("a & b"));
        assertNull(XMLUtils.getFromXML(null));
        // CRLF becomes LF, and the spaces around each line are trimmed. Inner blank lines stay,
        // but blank lines at the ends are removed.
        assertEquals("line 1\n\nline 2", XMLUtils.getPreformattedFromXML("\r\n line 1  \r\n\r\nline 2\n"));

        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
                "<feed><entry><updated>old</updated></entry><updated> 2024-03-05Z </updated></feed>"
                        .getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        // Only direct children count: the nested entry/updated comes first in the document but is
        // skipped, and the value is trimmed.
        assertEquals("2024-03-05Z", XMLUtils.getFirstChildrenValue(root, "updated"));
        assertNull(XMLUtils.getFirstChildrenValue(root, "title"));
    }

    @Test
    public void datePartsAreLocalMidnights() {
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
            long midnight = 1709589600L; // 2024-03-05T00:00+02:00
            assertEquals(midnight, DateUtils.getDatePartInSeconds(new Date(midnight * 1000)));
            // The last second of the day, 86399 s after midnight, still maps to the same midnight.
            assertEquals(midnight, DateUtils.getDatePartInSeconds(new Date((midnight + 86399) * 1000)));
            assertEquals(midnight + 86400, DateUtils.getNextDayPartInSeconds(new Date((midnight + 3600) * 1000)));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void mentionsShowAsNames() {
        MentionMessageTextView view = new MentionMessageTextView(RuntimeEnvironment.getApplication());
        // Ids with no display name (null here) fall back to the raw id.
        view.setMentionDisplayNameForId(id -> "u1".equals(id) ? "AnnaSmith" : null);
        view.setCustomText("Hi @[u1] and @[u2]!");
        assertEquals("Hi @AnnaSmith and @u2!", view.getText().toString());
    }

    @Test
    public void aNoChildEventsLayoutLetsItsChildTakeMovesOnlyWhileAllowed() {
        List<Integer> got = new ArrayList<>();
        // The child records every action and consumes it, so it stays the touch target for the
        // whole gesture.
        View child = new View(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                got.add(event.getAction());
                return true;
            }
        };
        NoChildEventsLinearLayout layout = new NoChildEventsLinearLayout(RuntimeEnvironment.getApplication());
        layout.addView(child, 100, 100);
        // Measuring and laying out gives the child bounds 0..100, so the touches at x 10–30, y 10
        // hit it.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 100);
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 20, 10, 0));
        // Once child capture is disallowed, the next move is expected to reach the child as
        // ACTION_CANCEL instead of ACTION_MOVE.
        layout.ChildCanCaptureTouchEvent(false);
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 30, 10, 0));
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL), got);
    }
}
