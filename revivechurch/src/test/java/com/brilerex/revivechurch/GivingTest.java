/*
 * Tests of the Giving screen. Tab 7 and the HOME_TO_GIVING broadcast both show givingFragment,
 * whose buttons open the giving page and an SMS text-to-give intent. Swiping off Info (left) or
 * Home (right) instead opens a dialog whose title, message and buttons depend on
 * MainActivity.hasPhone. hasPhone is static, so it is saved before each test and restored after,
 * and it is flipped between dialogs.
 */
package com.brilerex.revivechurch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GivingTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private boolean hadPhone;

    @Before
    public void launch() {
        // Static and changed by the tests, so it is saved here for close() to put back.
        hadPhone = MainActivity.hasPhone;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        MainActivity.hasPhone = hadPhone;
        controller.close();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapTab(int index) {
        ((ViewGroup) activity.findViewById(R.id.tabBarLinearLayout)).findViewWithTag(index).performClick();
        idle();
    }

    private Intent next(int viewId) {
        activity.findViewById(viewId).performClick();
        // No idle is needed: these buttons start their activity within the click.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void givingTabAndTileShowTheGivingPageAndTextToGive() {
        // The assertSame below confirms that tab 7 is Giving in this build.
        tapTab(7);
        assertSame(MainActivity.givingFragment, activity.getSupportFragmentManager().findFragmentById(R.id.replaceThisSilly));
        Intent page = next(R.id.givingOnlineButton);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://church.example/giving", page.getDataString());
        Intent text = next(R.id.textToGiveButton);
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("sms:84321", text.getDataString());

        // Going back to Home first shows that the broadcast, not the tab, brings up Giving.
        tapTab(0);
        activity.sendBroadcast(new Intent("HOME_TO_GIVING"));
        idle();
        assertSame(MainActivity.givingFragment, activity.getSupportFragmentManager().findFragmentById(R.id.replaceThisSilly));
    }

    /** Swipes onto Giving (left from Info, right from Home), taps the dialog's button, returns the intent it sends. */
    private Intent swipeAndGive(String swipe, int button) {
        // Swiping left starts from tab 6 and swiping right from tab 0, so both directions land on
        // Giving.
        tapTab(swipe.equals("SWIPED_LEFT") ? 6 : 0);
        activity.sendBroadcast(new Intent(swipe));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's title and message are joined into the assertion message so a failure shows
        // the whole dialog.
        String names = shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage();
        assertEquals(names, MainActivity.hasPhone ? "Choose How To Give" : "Visit Revive Church's Giving Page?",
                shadowOf(dialog).getTitle().toString());
        // Only with a phone does the message mention the option to open the giving page, which is
        // then the neutral button.
        assertEquals(names, MainActivity.hasPhone, names.contains("open the Revive Church giving page"));
        dialog.getButton(button).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void swipingOntoGivingOffersTheChurchsOwnTargets() {
        // For each direction: with a phone the positive button texts and the neutral one opens the
        // page; without a phone the positive button opens the page.
        for (String swipe : new String[] {"SWIPED_LEFT", "SWIPED_RIGHT"}) {
            MainActivity.hasPhone = true;
            Intent text = swipeAndGive(swipe, AlertDialog.BUTTON_POSITIVE);
            assertEquals(Intent.ACTION_SENDTO, text.getAction());
            assertEquals("sms:84321", text.getDataString());
            Intent page = swipeAndGive(swipe, AlertDialog.BUTTON_NEUTRAL);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("https://church.example/giving", page.getDataString());
            // Set false for the last dialog only; the next pass of the loop sets it true again.
            MainActivity.hasPhone = false;
            assertEquals("https://church.example/giving", swipeAndGive(swipe, AlertDialog.BUTTON_POSITIVE).getDataString());
        }
    }
}
