/*
 * Tests the social, photo and video screens of MainActivity. Before each test the static feeds in
 * TwitterService, FacebookService and PhotoService and the activity's bitmap lists are emptied,
 * and notFirstRun is set. The tests then launch the activity, move through tabs and buttons, and
 * run the feed services by hand with Robolectric.buildService. Once Host.settle lets the responses
 * arrive, they read the adapters. In the Twitter login test the test itself plays the browser: it
 * opens the authorize URL with HttpURLConnection and launches a second activity with the redirect.
 * The first activity is kept in under so close() ends both.
 */
package com.brilerex.revivechurch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import stubs.revivechurch.ReviveChurchServer;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    private ReviveChurchServer server;
    /**
     * controller is the activity under test; under keeps an earlier activity that is still alive
     * after a second one is launched, and close() closes whichever is set.
     */
    private ActivityController<MainActivity> controller, under;
    private MainActivity activity;

    @Before
    public void freshFeeds() {
        server = Host.server();
        MainActivity.notFirstRun = true; // the app's own start-up services (and the renewal check) stay off
        // These lists are static, so each is replaced or cleared here so that no test sees entries
        // left by another.
        TwitterService.tweets = new ArrayList<>();
        FacebookService.jsonArrayFacebook = new JSONArray();
        PhotoService.links = new ArrayList();
        MainActivity.bitmapArray.clear();
        MainActivity.bitmapPhotoArray.clear();
    }

    @After
    public void close() {
        if (controller != null) {
            controller.close();
        }
        if (under != null) {
            under.close();
        }
        // Undone here so the flag set in freshFeeds does not carry over once this class is
        // finished.
        MainActivity.notFirstRun = false;
        server.stop();
    }

    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Runs the work that start-up posted to the main looper, so the first screen is in place
        // before the test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        // The fragment currently placed in the main container, replaceThisSilly.
        return activity.getSupportFragmentManager().findFragmentById(R.id.replaceThisSilly);
    }

    private void tapTab(String name) {
        LinearLayout bar = activity.findViewById(R.id.tabBarLinearLayout);
        // Tab buttons are tagged with their Integer index in tabList; an unknown name gives -1, no
        // view is found, and performClick fails with a NullPointerException.
        bar.findViewWithTag(activity.tabList.indexOf(name)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown screen's button and lets a feed flip (two 400 ms steps) finish. */
    private void tap(String text) {
        View button = withText(shown().getView(), text);
        // The text is the failure message, so a missing button is named in the report.
        assertNotNull(text, button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text matches
     * exactly; contentEquals also accepts styled text. Returns null when nothing matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a plain View is checked only as a
        // leaf.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Drains the shadow's queue of started services: each call consumes what it returns, so a
     * second call reports only services started after the first.
     */
    private List<String> startedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<String> started = new ArrayList<>();
        for (Intent next = app.getNextStartedService(); next != null; next = app.getNextStartedService()) {
            started.add(next.getComponent().getClassName());
        }
        return started;
    }

    /**
     * The view with this id on the shown screen must be an AdapterView, or the cast throws.
     */
    private Adapter list(int id) {
        return ((AdapterView<?>) shown().getView().findViewById(id)).getAdapter();
    }

    private String rowText(Adapter rows, int position) {
        // Builds a fresh row with no recycled view and no parent, then reads its text.
        return ((TextView) rows.getView(position, null, null).findViewById(R.id.socialRowText)).getText().toString();
    }

    private boolean rowHasPicture(Adapter rows, int position) {
        return rows.getView(position, null, null).findViewById(R.id.socialRowPicture).getVisibility() == View.VISIBLE;
    }

    @Test
    public void twitterLoginThroughTheBrowserListsTheTimeline() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        tapTab("Social");
        assertSame(MainActivity.twitterLoginFragment, shown());
        withText(shown().getView(), "Log in to Twitter").performClick();
        // The spinner is visible as soon as the login button is tapped, before the request-token
        // exchange has settled.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingTwitterLoginSpinner).getVisibility());
        Host.settle();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser intent must point at the server's authorize page with the request token in
        // the query.
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(server.baseUrl() + "/api.twitter.com/oauth/authorize?oauth_token="));

        // The browser: the user approves, the page redirects to the app's callback, and the host starts the app with it
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read directly.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String callback = page.getHeaderField("Location");
        assertTrue(callback, callback.startsWith("x-oauthflow://painesvilleCallback?oauth_token="));
        // The browser in front stops the app. For launch mode standard Android starts a new MainActivity with the
        // callback over the running one (singleTop would hand it to that one's onNewIntent, which drops it)
        controller.pause().stop();
        // Checks the launch-mode premise stated above: standard mode, so the callback arrives in a
        // new MainActivity.
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode);
        // launch overwrites controller, so the stopped first activity is parked here and close()
        // still closes it.
        under = controller;
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        assertSame(MainActivity.socialFragment, shown());
        Host.settle();
        assertTrue(MainActivity.hasLoggedIntoTwitter);
        // The access key from the callback exchange is saved under user_key and matches the static
        // twitterUserKey.
        assertEquals(MainActivity.twitterUserKey, activity.getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE).getString("user_key", ""));

        // Runs the services the new activity started, which fill the timeline the list shows.
        Host.runStartedServices();
        Adapter tweets = list(R.id.twitterListView);
        assertEquals(3, tweets.getCount());
        assertTrue(rowText(tweets, 0).startsWith("Anchored in Hope"));
    }

    @Test
    public void aSavedLoginTheServerNoLongerKnowsFetchesButListsNothing() throws Exception {
        // Saved keys the server rejects: with keys present, Social goes straight to the feed and
        // starts TwitterService, but the fetch yields no tweets.
        RuntimeEnvironment.getApplication().getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE).edit()
                .putString("user_key", "revoked").putString("user_secret", "gone").commit();
        launch(new Intent(Intent.ACTION_MAIN));
        tapTab("Social");
        assertSame(MainActivity.socialFragment, shown());
        assertTrue(startedServices().contains(TwitterService.class.getName()));
        // Flags 0 and start id 1; the service is run by hand because Robolectric only records the
        // start request.
        Robolectric.buildService(TwitterService.class).create().startCommand(0, 1);
        Host.settle();
        assertEquals(0, list(R.id.twitterListView).getCount());
    }

    @Test
    public void facebookFeedShowsEveryPostButOnlyTheChurchsPictures() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        tapTab("Social");
        tap("Facebook");
        assertSame(MainActivity.facebookLoginFragment, shown());
        tap("Log in to Facebook");
        assertSame(MainActivity.facebookFragment, shown());
        Robolectric.buildService(FacebookService.class).create().startCommand(0, 1);
        Host.settle();

        // All four posts are listed, but only two pictures are downloaded, and the regex below
        // requires both to come from the expected image paths.
        assertEquals(2, MainActivity.bitmapArray.size());
        for (Object[] picture : MainActivity.bitmapArray) {
            assertTrue((String) picture[0], ((String) picture[0]).matches(".*/scontent.fbcdn.example/s320x320/hphotos/(easter-baptisms|serve-day)_n.png"));
            assertNotNull(picture[1]);
        }
        Adapter posts = list(R.id.facebookListView);
        assertEquals(4, posts.getCount());
        assertEquals("Loved the worship last night!", rowText(posts, 1));
        // Rows 0 and 2 are the posts with a downloaded picture; rows 1 and 3 hide the picture
        // view.
        assertTrue(rowHasPicture(posts, 0));
        assertFalse(rowHasPicture(posts, 1));
        assertTrue(rowHasPicture(posts, 2));
        assertFalse(rowHasPicture(posts, 3));
    }

    @Test
    public void theSocialTabFlipsBetweenTheTwoFeedsOneFlipAtATime() {
        // Saved keys and one tweet make Social open the Twitter feed directly, without the login
        // screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE).edit()
                .putString("user_key", "k").putString("user_secret", "s").commit();
        HashMap<String, String> tweet = new HashMap<>();
        tweet.put("text", "Hello");
        TwitterService.tweets.add(tweet);
        launch(new Intent(Intent.ACTION_MAIN));
        tapTab("Social");
        assertSame(MainActivity.socialFragment, shown());

        withText(shown().getView(), "Facebook").performClick();
        // Called while the first flip is still running, so it must not change the outcome: after
        // the second of idling the Facebook login is shown.
        activity.twitterPressed(null); // a tap while the flip runs is ignored
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(MainActivity.facebookLoginFragment, shown());
        // On the social tab the Facebook/Twitter toggle is visible; on the photo tab it is GONE.
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.facebookTwitterButtons).getVisibility());
        tap("Twitter");
        assertSame(MainActivity.socialFragment, shown());
        tap("Facebook");
        // After logging in to Facebook, going to Twitter and back lands on the feed rather than on
        // the login screen again.
        tap("Log in to Facebook");
        tap("Twitter");
        assertSame(MainActivity.socialFragment, shown());
        tap("Facebook");
        assertSame(MainActivity.facebookFragment, shown());
    }

    @Test
    public void photoTabAsksForTheFacebookLoginThenShowsTheAlbumGrid() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        tapTab("Photo");
        assertSame(MainActivity.facebookLoginFragment, shown());
        // The photo tab reuses the Facebook login screen but hides the feed toggle.
        assertEquals(View.GONE, shown().getView().findViewById(R.id.facebookTwitterButtons).getVisibility());
        tap("Log in to Facebook");
        assertSame(MainActivity.photoFragment, shown());
        Robolectric.buildService(PhotoService.class).create().startCommand(0, 1);
        Host.settle();
        // Each of the three album photos gets a bitmap entry and a grid cell.
        assertEquals(3, MainActivity.bitmapPhotoArray.size());
        assertEquals(3, list(R.id.photoGridView).getCount());
    }

    @Test
    public void videoListShowsVimeoArrayWhenRetrievedAndARowOpensItsVideo() {
        launch(new Intent(Intent.ACTION_MAIN));
        // No tab shows the video list (the "Vimeo" tab shows the events): it is put on screen here
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.replaceThisSilly, MainActivity.vimeoFragment).commitNow();
        // vimeoArray is static; each entry is {link, picture, name}, and the broadcast makes the
        // shown fragment reload from it.
        MainActivity.vimeoArray.clear();
        MainActivity.vimeoArray.add(new Object[] {"https://vimeo.com/1001", null, "Easter 2024"});
        activity.sendBroadcast(new Intent("VIMEO_RETRIEVED"));
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> videos = shown().getView().findViewById(R.id.vimeoListView);
        assertEquals(1, videos.getCount());
        View row = videos.getAdapter().getView(0, null, videos);
        assertEquals("Easter 2024", ((TextView) row.findViewById(R.id.socialRowName)).getText().toString());
        // Tapping a row starts an activity whose data is that row's link.
        videos.performItemClick(row, 0, 0);
        assertEquals("https://vimeo.com/1001", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void startServicesStartsTheFacebookFeedAndAlbumOnlyWhenTheirFlagsAreOn() {
        launch(new Intent(Intent.ACTION_MAIN));
        // Consumes whatever launch started, so the next call reports only what startServices
        // starts.
        startedServices();
        // With notFirstRun cleared and hasFacebook off, startServices should start the photo album
        // service but not the Facebook feed.
        MainActivity.notFirstRun = false;
        activity.variables.hasFacebook = false;
        activity.startServices();
        List<String> started = startedServices();
        assertTrue(started.toString(), started.contains(PhotoService.class.getName()));
        assertFalse(started.toString(), started.contains(FacebookService.class.getName()));
    }
}
