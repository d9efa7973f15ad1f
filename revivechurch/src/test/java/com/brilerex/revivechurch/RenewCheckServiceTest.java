/*
 * Checks that a refused renewal from RenewCheckService shows a non-cancelable dialog about the app
 * being disabled that stays open through a Back key press.
 */
package com.brilerex.revivechurch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.revivechurch.ReviveChurchServer;

@RunWith(RobolectricTestRunner.class)
public class RenewCheckServiceTest {

    @Test
    public void refusedRenewalDisablesTheAppWithADialogThatSwallowsKeys() throws Exception {
        // Stopped in the finally block, after try-with-resources has closed the activity, even
        // when an assertion fails.
        ReviveChurchServer server = Host.server();
        try (ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Flags 0 and start id 1; the service runs while the activity is resumed so it has a
            // screen to show its dialog on.
            Robolectric.buildService(RenewCheckService.class).create().startCommand(0, 1);
            Host.settle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(shadowOf(dialog).getTitle().toString().contains("currently disabled"));
            assertFalse(shadowOf(dialog).isCancelable());
            // Both key-down and key-up are sent, so Back is handled whichever of the two the
            // dialog acts on.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(dialog.isShowing());
        } finally {
            server.stop();
        }
    }
}
