/*
 * Drives the delete-account flow from My details under Robolectric, signing in for real against
 * the test server and checking both the screens and the server's record of the account. Each
 * deletion test signs in through openDeletion, shows with a wrong entry (and, for the e-mailed
 * code, an empty one) that the account survives, then authenticates correctly and ends in
 * confirmAndExpectDeleted, which checks the signed-out state and that the server no longer knows
 * the e-mail. The owner test expects a support e-mail intent and a session that stays. The helpers
 * look up views anywhere in the user bottom sheet, and waitUntil and settle pump the main looper
 * between real sleeps.
 */
package com.vallenor.library.features.thub.deleteuseraccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Host;
import com.vallenor.library.R;
import com.vallenor.library.features.thub.THubManager;
import com.vallenor.library.features.thub.ThubSignIn;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.vallenor.VallenorServer;

/**
 * Deleting the account from My details (T23–T28): by password, by a texted code and by an e-mailed code, each after
 * a wrong try (and an empty one); the owner of the organization gets the warning and writes to support instead.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {
    private VallenorServer server;
    private ActivityController<ChurchActivity> screen;
    private ChurchActivity activity;

    @Before
    public void openChurch() throws Exception {
        server = Host.server();
        Host.forgetChurch();
        screen = Robolectric.buildActivity(ChurchActivity.class).setup();
        activity = screen.get();
        waitUntil(() -> activity.getCurrentArea() != null);
    }

    @After
    public void stop() {
        // THubManager keeps the session across tests, so each test signs out before the activity
        // closes and the server stops.
        ThubSignIn.signOut();
        screen.close();
        Host.stop(server);
    }

    @Test
    public void deleteWithThePasswordAfterAWrongOne() throws Exception {
        openDeletion(ThubSignIn.ANNA, ThubSignIn.ANNA_PASSWORD);
        click(R.id.verify_password_button);
        enterPasswordTwice("Wrong-pass-1");
        // The wrong password gets a "Login error" dialog, and the server still has Anna's account.
        assertEquals("Login error", dialogTitle());
        assertNotNull(server.thub().userIdOf(ThubSignIn.ANNA));

        // Back to the first password entry, so that the right password goes through both entries
        // again.
        click(R.id.back_button);
        enterPasswordTwice(ThubSignIn.ANNA_PASSWORD);
        confirmAndExpectDeleted(ThubSignIn.ANNA);
    }

    @Test
    public void deleteWithATextedCodeAfterAWrongOne() throws Exception {
        openDeletion(ThubSignIn.BEN, ThubSignIn.BEN_PASSWORD);
        // The account's phone comes with the People profile, which openDeletion waits for.
        String phone = THubManager.INSTANCE.getUser().getAccountPhoneNumber();
        // the SMS choice shows once THub answers that the device's region (US) takes texts
        click(R.id.verify_sms_button);
        // Waits for both the code the server recorded for that phone and the code field.
        waitUntil(() -> server.thub().lastCode(phone) != null && find(R.id.code_text) != null);
        String code = server.thub().lastCode(phone);
        assertTrue(server.thub().lastMessage(phone).contains(code));

        // A code that cannot match the sent one: "000000", or "111111" when "000000" was sent.
        enter(R.id.code_text, code.equals("000000") ? "111111" : "000000");
        click(R.id.action_button);
        assertEquals("Error", dialogTitle());
        assertNotNull(server.thub().userIdOf(ThubSignIn.BEN));

        enter(R.id.code_text, code);
        click(R.id.action_button);
        confirmAndExpectDeleted(ThubSignIn.BEN);
    }

    @Test
    public void deleteWithAnEmailedCodeAfterAnEmptyAndAWrongOne() throws Exception {
        openDeletion(ThubSignIn.CLARA, ThubSignIn.CLARA_PASSWORD);
        click(R.id.verify_email_button);
        waitUntil(() -> server.thub().lastCode(ThubSignIn.CLARA) != null);
        String code = server.thub().lastCode(ThubSignIn.CLARA);
        waitUntil(() -> texts(activity.getWindow().getDecorView()).contains(ThubSignIn.CLARA));

        // An empty code is refused on the input itself, with the required-field error.
        click(R.id.confirm_button);
        assertEquals(activity.getString(R.string.delete_user_account_authentication_input_error_required_field),
                String.valueOf(((TextInputLayout) find(R.id.code)).getError()));

        enter(R.id.code_text, code.equals("000000") ? "111111" : "000000");
        click(R.id.confirm_button);
        assertEquals("Error", dialogTitle());

        enter(R.id.code_text, code);
        click(R.id.confirm_button);
        confirmAndExpectDeleted(ThubSignIn.CLARA);
    }

    @Test
    public void theOwnerIsSentToSupportAndKeepsTheAccount() throws Exception {
        openDeletion(ThubSignIn.DANIEL, ThubSignIn.DANIEL_PASSWORD);
        // The owner gets the warning, with its cancel button, instead of the choice of method.
        waitUntil(() -> find(R.id.cancel_button) != null);
        TextView title = (TextView) find(R.id.title);
        assertEquals(activity.getString(R.string.delete_user_account_owner_title), title.getText().toString());

        click(R.id.action_button);
        // Takes the intent the action started, which is the support mail.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(activity.getString(R.string.default_email_support), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(activity.getString(R.string.delete_account_owner_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // the flow is over, the account stays
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.user_bottom_sheet) == null);
        assertTrue(THubManager.INSTANCE.isLoggedIn());
        // Still signed in as Daniel, with the same server user id as before.
        assertEquals(server.thub().userIdOf(ThubSignIn.DANIEL), THubManager.INSTANCE.getUser().getTHubUserId());
    }

    /** Signs in (the People profile, with the phone to text, comes after), opens My details and taps "delete account". */
    private void openDeletion(String email, String password) throws Exception {
        // THubManager connects the People profile only while its Application's network is up, and
        // openDeletion waits for that profile.
        ThubSignIn.networkUp();
        ThubSignIn.signIn(email, password, activity);
        waitUntil(() -> THubManager.INSTANCE.isIdentified() && THubManager.INSTANCE.getUser().getPeopleUserId() != null);
        // Opens My details directly by its area id.
        activity.selectArea(activity.getChurch().getAreaById("my-details"), null);
        waitUntil(() -> find(R.id.delete_user_account_button) != null);
        click(R.id.delete_user_account_button);
        // the choice of method, or at once the owner's warning
        waitUntil(() -> find(R.id.verify_password_button) != null || find(R.id.cancel_button) != null);
    }

    private void enterPasswordTwice(String password) throws Exception {
        waitUntil(() -> find(R.id.password_text) != null);
        enter(R.id.password_text, password);
        click(R.id.action_button);
        String confirm = activity.getString(R.string.delete_user_account_authentication_confirm_password_title);
        // The second entry is ready once the same title view shows the confirm-password title.
        waitUntil(() -> find(R.id.title) != null && confirm.equals(((TextView) find(R.id.title)).getText().toString()));
        enter(R.id.password_text, password);
        click(R.id.action_button);
    }

    /** On the confirmation: "Delete my account", then the completed panel, signed out, the account gone. */
    private void confirmAndExpectDeleted(String email) throws Exception {
        // bullet_container marks the final confirmation screen.
        waitUntil(() -> find(R.id.bullet_container) != null);
        click(R.id.action_button);
        waitUntil(() -> find(R.id.completed_panel) != null && find(R.id.completed_panel).isShown());
        assertTrue(texts(find(R.id.completed_panel)).contains(activity.getString(R.string.delete_user_account_completed_title)));
        assertFalse(THubManager.INSTANCE.isLoggedIn());
        assertNull(THubManager.INSTANCE.getUser());
        // The server no longer maps this e-mail to a user.
        assertNull(server.thub().userIdOf(email));
        click(R.id.close_button);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.user_bottom_sheet) == null);
    }

    /** The view with this id in the user bottom sheet (the flow's step shown there), or null. */
    private View find(int id) {
        Fragment sheet = activity.getSupportFragmentManager().findFragmentById(R.id.user_bottom_sheet);
        // Searches the sheet fragment's whole view, so the views of any step shown in it are
        // found.
        return sheet == null || sheet.getView() == null ? null : sheet.getView().findViewById(id);
    }

    private void click(int id) throws Exception {
        // Waits until the view exists and is visible, taps it, then settles.
        waitUntil(() -> find(id) != null && find(id).getVisibility() == View.VISIBLE);
        find(id).performClick();
        settle();
    }

    private void enter(int id, String text) {
        TextView field = (TextView) find(id);
        field.setText(text);
    }

    /** The title of the error dialog now shown; dismisses it. */
    private String dialogTitle() throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        String text = title.getText().toString();
        // Dismissed before the check, so the dialog is gone even when the title is empty.
        dialog.dismiss();
        settle();
        assertNotEquals("", text);
        return text;
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static void settle() throws InterruptedException {
        // Four rounds of a 30 ms real sleep and 200 ms of looper time each.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** Waits on the condition, up to 20 s (a loaded machine runs the flow's background calls slowly). */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds, each a 50 ms real sleep followed by 100 ms of looper time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }
}
