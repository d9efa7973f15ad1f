/*
 * Robolectric tests that open the church activity, sign the sample user in and check two views of
 * that user's gifts: the giving-history area's list and the profile's quick-give button. Each test
 * gets a server from Host and a forgotten church. Setup waits until the activity shows an area
 * before signing in. Teardown signs out, closes the activity and stops the server, in that order.
 * Both tests read views from the user bottom sheet fragment and poll through waitUntil, which
 * advances the main looper between checks.
 */
package com.vallenor.library.features.giving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Host;
import com.vallenor.library.R;
import com.vallenor.library.area.GivingHistoryArea;
import com.vallenor.library.features.thub.GivingHistoryFragment;
import com.vallenor.library.features.thub.THubManager;
import com.vallenor.library.features.thub.ThubSignIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.vallenor.VallenorServer;

/**
 * The signed-in user's giving history (GivingHistoryArea, from the giving server's stand-in) and the profile's quick
 * give, which repeats the last gift.
 */
@RunWith(RobolectricTestRunner.class)
public class GivingHistoryTest {
    // Anna's gifts in stubs/src/main/resources/vallenor/apps.tithelyapps.com/gifts.json, newest first
    private static final String[] ANNAS_GIFTS = {
            "General Fund · $1,250.00 · Nov 29, 2026",
            "Missions · $25.50 · Nov 15, 2026",
            "Building Fund · $120.00 · Oct 4, 2026"};

    /**
     * Started by Host for each test and handed back to Host.stop in teardown.
     */
    private VallenorServer server;
    private ActivityController<ChurchActivity> screen;
    private ChurchActivity activity;

    @Before
    public void openChurch() throws Exception {
        server = Host.server();
        Host.forgetChurch();
        screen = Robolectric.buildActivity(ChurchActivity.class).setup();
        activity = screen.get();
        // Waits until the activity shows an area, so the church is loaded before the sign-in
        // starts.
        waitUntil(() -> activity.getCurrentArea() != null);
        ThubSignIn.signIn(ThubSignIn.ANNA, ThubSignIn.ANNA_PASSWORD, activity);
    }

    @After
    public void stop() {
        // Runs even when the history test has already signed out, so sign-out is called a second
        // time in that case.
        ThubSignIn.signOut();
        screen.close();
        Host.stop(server);
    }

    @Test
    public void theHistoryListsTheUsersGiftsAndIsClearedOnSignOut() throws Exception {
        GivingHistoryArea area = (GivingHistoryArea) activity.getChurch().getAreaById("giving-history");
        // Read before the history loads, so the comparison after the load can show the same
        // session was kept rather than refreshed.
        String session = THubManager.INSTANCE.getBearerToken();
        activity.selectArea(area, null);
        // Waits on both the fragment type and a full list, since a type check alone could read the
        // sheet before the gifts arrive; with three expected gifts the wait ends once three
        // non-empty texts are found.
        waitUntil(() -> sheet() instanceof GivingHistoryFragment && lines(sheet().getView()).size() == ANNAS_GIFTS.length);
        assertEquals(List.of(ANNAS_GIFTS), lines(sheet().getView()));
        assertEquals("the load needed no refresh of the session", session, THubManager.INSTANCE.getBearerToken());

        ThubSignIn.signOut();
        // Sign-out must clear every text in the sheet, and the area must hold zero entries, not
        // merely hide them.
        waitUntil(() -> lines(sheet().getView()).isEmpty());
        assertEquals(0, area.getEntriesCount());
    }

    @Test
    public void quickGiveOnTheProfileRepeatsTheLastGift() throws Exception {
        activity.selectArea(activity.getChurch().getAreaById("user-profile"), null);
        // Waits on the fund label as well as visibility, so the amount and card assertions below
        // read a button already filled in.
        waitUntil(() -> find(R.id.quick_give_button) != null && find(R.id.quick_give_button).isShown()
                && "General Fund".contentEquals(((TextView) find(R.id.quick_give_button_fund)).getText()));
        assertEquals("$1,250.00", ((TextView) find(R.id.quick_give_button_amount)).getText().toString());
        assertEquals("Visa *4242", ((TextView) find(R.id.quick_give_button_visa)).getText().toString());

        find(R.id.quick_give_button).performClick();
        // The click must start an activity whose data carries the fund, URL-encoded with '+' for
        // the space, and the amount as a whole number: 1250 for $1,250.00.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals("https://tithe.ly/give/one-time/loc-42?giving_to=General+Fund&amount=1250",
                browser.getDataString());
    }

    private Fragment sheet() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.user_bottom_sheet);
    }

    private View find(int id) {
        Fragment sheet = sheet();
        // Returns null while the sheet or its view is absent, so waitUntil conditions can call it
        // before the profile has loaded.
        return sheet == null || sheet.getView() == null ? null : sheet.getView().findViewById(id);
    }

    /**
     * Gathers the text of every non-empty TextView under view, depth first in child order, so the
     * list follows layout order; empty texts are skipped, which is why a cleared history yields an
     * empty list.
     */
    private static List<String> lines(View view) {
        List<String> lines = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lines.addAll(lines(((ViewGroup) view).getChildAt(i)));
        }
        return lines;
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of a 50 ms sleep plus 100 ms of looper time: the sleep lets
        // background work finish and the idle runs the main-thread tasks it posted. The final
        // assert fails the test if the condition still does not hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }
}
