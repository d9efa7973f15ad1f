/*
 * Robolectric tests of the live stream detail page. Each test builds the church activity, signs
 * the sample user in and replaces the feed's stream "ls-sunday" with a copy whose session times
 * are set relative to the current moment, then opens the "live" area. The default time zone is
 * changed so the local time of day is fixed, and teardown restores the saved zone. A test before
 * the session checks the countdown and the hidden chat. Tests during it check the chat room, the
 * video player and a sent message, and with appsChat off, the web chat page loaded from the test
 * server.
 */
package com.vallenor.library.features.livestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Host;
import com.vallenor.library.R;
import com.vallenor.library.features.thub.ThubSignIn;
import com.vallenor.library.media.ExoPlayerFragment;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.LiveStream;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.vallenor.VallenorServer;

/**
 * The live stream page of the sample church (L1, L2): the countdown before the session, the video and the chat once
 * it runs. The session's times are set around now on the church's stream "ls-sunday" (its feed gives the chat
 * "chat-ls-sunday").
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamTest {
    /**
     * One minute in milliseconds; session offsets and times of day are given as multiples of it.
     */
    private static final long MINUTE = 60_000L;
    /**
     * Pattern for a countdown of three two-digit groups separated by colons.
     */
    private static final String CLOCK = "\\d\\d:\\d\\d:\\d\\d";

    private VallenorServer server;
    private TimeZone zone;
    private ActivityController<ChurchActivity> screen;
    /**
     * Read by openLiveStream when copying the stream: true keeps its apps chat id, false passes
     * null so the page shows the other chat; each test runs on a new instance, so a change does
     * not carry over.
     */
    private boolean appsChat = true;

    @Before
    public void setUp() throws Exception {
        // Saved so tearDown can put back the default zone that openLiveStream replaces.
        zone = TimeZone.getDefault();
        server = Host.server();
        Host.forgetChurch();
    }

    @After
    public void tearDown() {
        // screen is still null if a test failed before openLiveStream built the activity.
        if (screen != null) screen.pause().stop().destroy();
        ThubSignIn.signOut();
        Host.stop(server);
        TimeZone.setDefault(zone);
    }

    @Test
    public void theCountdownRunsBeforeTheSession() throws Exception {
        // Local time is 10:00 and the session starts two hours from now, so the countdown reads
        // about 02:00:00; the assert also accepts 01:59 because some seconds pass before the text
        // is read.
        LiveStreamDetailFragment page = openLiveStream(10 * 60 * MINUTE, 2 * 60 * MINUTE, 3 * 60 * MINUTE);
        TextView countDown = page.requireView().findViewById(R.id.video_count_down);
        waitUntil(() -> countDown.getText().toString().matches(CLOCK));
        assertTrue(countDown.getText().toString(), countDown.getText().toString().matches("(01:59|02:00):\\d\\d"));
        assertEquals(View.VISIBLE, ((View) countDown.getParent()).getVisibility());
        // no chat before the half hour ahead of the session
        assertEquals(View.GONE, page.requireView().findViewById(R.id.pager).getVisibility());
    }

    @Test
    public void theChatOpensOnceTheSessionRuns() throws Exception {
        // The session began ten minutes ago and ends in fifty, so the page is in its running
        // state; the pager is checked at once because openLiveStream already idled the looper.
        LiveStreamDetailFragment page = openLiveStream(10 * 60 * MINUTE, -10 * MINUTE, 50 * MINUTE);
        View pager = page.requireView().findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        waitUntil(() -> chatRoom(page) != null && chatRoom(page).getChat() != null);
        AppsChatRoomFragment chat = chatRoom(page);
        assertNotNull(chat);
        assertEquals("chat-ls-sunday", chat.getChat().getId());
        assertTrue(chat.requireView().findViewById(R.id.text_input).isShown());
    }

    @Test
    public void theStreamPlaysOnceTheSessionRuns() throws Exception {
        LiveStreamDetailFragment page = openLiveStream(10 * 60 * MINUTE, -10 * MINUTE, 50 * MINUTE);
        Fragment video = page.getChildFragmentManager().findFragmentById(R.id.videoPanel);
        assertTrue(video instanceof ExoPlayerFragment);
        // The PlayerView is taken as the first child of the video fragment's root view.
        Player player = ((PlayerView) ((ViewGroup) video.requireView()).getChildAt(0)).getPlayer();
        // This wait is the test's only check: waitUntil throws after 20 seconds if the player
        // never reports playing.
        waitUntil(player::isPlaying);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen: Robolectric's default one leaves the list no height
    public void aMessageSentInTheChatShowsItsAuthor() throws Exception {
        LiveStreamDetailFragment page = openLiveStream(10 * 60 * MINUTE, -10 * MINUTE, 50 * MINUTE);
        waitUntil(() -> chatRoom(page) != null && chatRoom(page).getChat() != null);
        View room = chatRoom(page).requireView();
        ((TextView) room.findViewById(R.id.text_input)).setText("Amen, good to be here");
        // The send is confirmed by finding a list row whose message text matches, and that row's
        // author must be the signed-in user's display name.
        room.findViewById(R.id.send_button).performClick();
        waitUntil(() -> row(room, "Amen, good to be here") != null);
        assertEquals("Anna Miller", ((TextView) row(room, "Amen, good to be here").findViewById(R.id.author)).getText().toString());
    }

    @Test
    public void aStreamWithoutAnAppsChatShowsItsTalkJsConversation() throws Exception {
        // the feed's TalkJS conversation of the stream, shown when it has no apps chat
        appsChat = false;
        LiveStreamDetailFragment page = openLiveStream(10 * 60 * MINUTE, -10 * MINUTE, 50 * MINUTE);
        waitUntil(() -> talkJs(page) != null);
        WebView web = (WebView) talkJs(page).requireView();
        // Built from the test server's base URL, so the web view must load the conversation from
        // that server rather than a fixed host.
        String url = server.url() + "/talkjs.com/chat/talk-ls-sunday";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // the stand-in's page of that conversation
        HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
        // A direct request confirms the server answers that page with HTTP 200.
        assertEquals(200, served.getResponseCode());
        served.disconnect();
    }

    /**
     * Signs in (the chat needs an identified user), moves to a zone where the time of day is {@code timeOfDay}, gives
     * "ls-sunday" a session from {@code start} to {@code end} (from now), with its apps chat unless {@link #appsChat}
     * is false, and opens the area "live".
     */
    private LiveStreamDetailFragment openLiveStream(long timeOfDay, long start, long end) throws Exception {
        // The activity is built here rather than in setUp, so a test can set appsChat first.
        screen = Robolectric.buildActivity(ChurchActivity.class).setup();
        ChurchActivity activity = screen.get();
        // Waits until the feed has supplied the stream, because its id, video URL and chat ids are
        // copied below.
        waitUntil(() -> activity.getChurch() != null && activity.getChurch().getLiveStream("ls-sunday") != null);
        ThubSignIn.signIn(ThubSignIn.ANNA, ThubSignIn.ANNA_PASSWORD, activity);
        Church church = activity.getChurch();
        // Set after sign-in and before the session dates are taken; Date values are absolute, so
        // the zone only changes the local time the page sees.
        TimeZone.setDefault(zoneWhereItIs(timeOfDay));
        long now = System.currentTimeMillis();
        LiveStream fed = church.getLiveStream("ls-sunday");
        // The id, church id, title, video URL and the other chat id are copied from the fed
        // stream; start and end become now plus the given offsets, and the apps chat id is dropped
        // when appsChat is false.
        church.addLiveStream(new LiveStream(fed.getId(), fed.getChurchId(), fed.getTitle(), fed.getVideoURL(), new Date(now + start), new Date(now + end),
                false, false, true, appsChat ? fed.getAppsChatId() : null, Collections.emptyList(), false, null,
                fed.getTalkJsChatId()));
        activity.selectArea("live");
        waitUntil(() -> content(activity) instanceof LiveStreamDetailFragment && content(activity).getView() != null);
        // An extra half second of looper time lets the page finish work posted after its view
        // exists, so callers can check views at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (LiveStreamDetailFragment) content(activity);
    }

    private static Fragment content(ChurchActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static TalkJSChatFragment talkJs(LiveStreamDetailFragment page) {
        // Only a fragment with a view counts, so a wait on this does not end on a fragment added
        // but not yet created.
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof TalkJSChatFragment && f.getView() != null) return (TalkJSChatFragment) f;
        }
        return null;
    }

    private static AppsChatRoomFragment chatRoom(LiveStreamDetailFragment page) {
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof AppsChatRoomFragment && f.getView() != null) return (AppsChatRoomFragment) f;
        }
        return null;
    }

    /** The row of the chat room's list that shows {@code text}. */
    private static View row(View room, String text) {
        RecyclerView list = room.findViewById(R.id.messages);
        // Only children attached to the RecyclerView are searched, so a row scrolled off screen is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView message = list.getChildAt(i).findViewById(R.id.message);
            if (message != null && text.contentEquals(message.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** A zone where the local time of day is now {@code millisOfDay}. */
    private static TimeZone zoneWhereItIs(long millisOfDay) {
        long day = 24 * 60 * MINUTE;
        // The target time of day minus the current UTC time of day, wrapped into [0, day): a
        // target of 10:00 at 23:00 UTC gives floorMod(-13h, 24h) = 11h.
        long offset = Math.floorMod(millisOfDay - System.currentTimeMillis() % day, day);
        // Offsets above twelve hours move to the negative side, so 11h stays +11:00 while 13h
        // becomes -11:00, inside the ±18 hours ZoneOffset accepts.
        if (offset > day / 2) offset -= day;
        // Truncated to whole minutes; the seconds dropped shift the local time by less than a
        // minute.
        return TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) (offset / MINUTE) * 60)); // a zone id java.time knows
    }

    /** Runs the main looper (bounded steps) until {@code done} holds; fails after 20 seconds. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Wall-clock deadline of 20 seconds; each round sleeps 20 ms and then advances the looper
        // by 100 ms.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
