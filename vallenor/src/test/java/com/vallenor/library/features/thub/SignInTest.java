/*
 * Drives ChurchActivity under Robolectric through the THub sign-in and sign-up flow shown in the
 * user bottom sheet, and checks each outcome both in THubManager's state and in the test server's
 * records. Each test starts signed out, opens the user-profile area and waits for the flow's first
 * step to show its action button; teardown signs out, closes the activity and stops the server.
 * The helpers find views inside the flow's current step (the child of
 * THubAuthContainerFlowFragment), type and click there, and pump the main looper between real
 * sleeps, because the flow's calls finish off the main thread. Codes are read back from what the
 * server recorded, so each test enters whatever code was actually sent.
 */
package com.vallenor.library.features.thub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Host;
import com.vallenor.library.R;
import com.vallenor.library.features.thub.authflow.CreateConfirmPinFragment;
import com.vallenor.library.features.thub.authflow.EnterFullNameFragment;
import com.vallenor.library.features.thub.authflow.THubAuthContainerFlowFragment;
import com.vallenor.library.features.thub.authflow.THubChoosePhoneNumberFragment;
import com.vallenor.library.features.thub.authflow.THubEmailVerificationFragment;
import com.vallenor.library.features.thub.authflow.THubPhoneVerificationFragment;
import com.vallenor.library.features.thub.authflow.UploadProfilePhotoFragment;
import com.vallenor.library.features.thub.authflow.THubEmailCodeAuthenticationFragment;
import com.vallenor.library.features.thub.authflow.THubPhoneCodeAuthenticationFragment;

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
 * Signing in from the church screen's profile area (UserProfileArea → the THub sign-in/sign-up flow in the user
 * sheet) against the THub stand-in: e-mail and password, SMS code, e-mail code, sign-up (codes, name, PIN), a new
 * phone number, forgot password; the errors each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * A fresh server for each test, started in openChurch and stopped in close.
     */
    private VallenorServer server;
    /**
     * Kept so that close can destroy the activity after each test.
     */
    private ActivityController<ChurchActivity> screen;
    private ChurchActivity activity;

    @Before
    public void openChurch() throws Exception {
        // Started first, so that the sign-out and the activity's setup below run against this
        // test's server.
        server = Host.server();
        // THubManager is a singleton that keeps the session across tests, so a session left over
        // from an earlier test is dropped before the screen is built.
        ThubSignIn.signOut();
        Host.forgetChurch();
        screen = Robolectric.buildActivity(ChurchActivity.class).setup();
        activity = screen.get();
        // The activity sets its area asynchronously, so selectArea waits until there is a current
        // area.
        waitUntil(() -> activity.getCurrentArea() != null);
        activity.selectArea("user-profile");
        // step() stays null until the sheet holds an added THubAuthContainerFlowFragment, and
        // view() stays null until that step has a view, so all three checks together mean the
        // first form is ready.
        waitUntil(() -> step() != null && step().getView() != null && view(R.id.action_button) != null);
        // Lets the remaining posted work of the first step run before the test types into it.
        Host.settle();
    }

    @After
    public void close() {
        // Order: the session is cleared, then the activity is destroyed, then the server is
        // stopped last.
        ThubSignIn.signOut();
        screen.close();
        Host.stop(server);
    }

    @Test
    public void signInWithEmailAndPassword() throws Exception {
        type(R.id.email_text, ThubSignIn.ANNA);
        type(R.id.password_text, ThubSignIn.ANNA_PASSWORD);
        // click idles the main looper for 100 ms after the tap, but the login answer comes later,
        // hence the poll below.
        click(R.id.action_button);
        waitUntil(() -> THubManager.INSTANCE.isIdentified());
        assertEquals(ThubSignIn.ANNA, THubManager.INSTANCE.getUser().getEmail());
        // Server-side check: the bearer token the app holds maps to Anna's user id, so the app
        // kept the token this server issued.
        assertEquals(server.thub().userIdOf(ThubSignIn.ANNA), server.thub().userOf(THubManager.INSTANCE.getBearerToken()));
        // A finished sign-in hides the user bottom sheet.
        waitUntil(() -> activity.findViewById(R.id.user_bottom_sheet).getVisibility() == View.GONE);
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        type(R.id.email_text, ThubSignIn.ANNA);
        type(R.id.password_text, "Grace-2025");
        // the church's campus choice may already show: the refusal is the next dialog
        Dialog before = ShadowDialog.getLatestDialog();
        click(R.id.action_button);
        // getLatestDialog returns the last dialog ever shown, so "new" means not the same object
        // as before the click.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        // texts gathers every TextView in the dialog, so the message is found whatever layout
        // holds it.
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("The email or password is incorrect"));
        assertFalse(THubManager.INSTANCE.isLoggedIn());
    }

    @Test
    public void anEmptyPasswordIsAskedFor() throws Exception {
        // Taken first, so assertSame below proves the empty field produced no dialog, only the
        // error on the password input.
        Dialog before = ShadowDialog.getLatestDialog();
        type(R.id.email_text, ThubSignIn.ANNA);
        click(R.id.action_button);
        // A fixed settle is enough here, since the form check happens on the tap itself.
        Host.settle();
        assertEquals(activity.getString(R.string.activity_thub_signup_error_required_field),
                String.valueOf(((TextInputLayout) view(R.id.password)).getError()));
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(THubManager.INSTANCE.isLoggedIn());
    }

    @Test
    public void signInWithAnSmsCode() throws Exception {
        // The phone choice is shown only later, so the test waits until it is visible before
        // tapping it.
        waitUntil(() -> view(R.id.sign_in_up_phone_verification).getVisibility() == View.VISIBLE);
        click(R.id.sign_in_up_phone_verification);
        waitUntil(() -> view(R.id.phone_text) != null);
        Host.settle();
        // a number with a '#' first
        type(R.id.phone_text, "2015550102#");
        click(R.id.next_button);
        Host.settle();
        // The invalid number keeps the flow on the phone step, with phone_validation_error on the
        // phone input.
        assertTrue(step() instanceof THubPhoneVerificationFragment);
        assertEquals(activity.getString(R.string.phone_validation_error),
                String.valueOf(((TextInputLayout) view(R.id.phone)).getError()));
        // Digits only; the code lookups use "+12015550102", so a ten-digit number is sent with
        // "+1" in front.
        type(R.id.phone_text, "2015550102");
        click(R.id.next_button);
        waitUntil(() -> step() instanceof THubPhoneCodeAuthenticationFragment && step().getView() != null);
        // a wrong code first
        type(R.id.code_text, "000000".equals(server.thub().lastCode("+12015550102")) ? "111111" : "000000");
        Dialog before = ShadowDialog.getLatestDialog();
        click(R.id.verify_button);
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("The code is incorrect"));
        // The error is dismissed so that the next verify tap acts on the code step again.
        ShadowDialog.getLatestDialog().dismiss();
        type(R.id.code_text, server.thub().lastCode("+12015550102"));
        click(R.id.verify_button);
        waitUntil(() -> THubManager.INSTANCE.isIdentified());
        // The test expects this number to sign in Ben's account.
        assertEquals(ThubSignIn.BEN, THubManager.INSTANCE.getUser().getEmail());
    }

    @Test
    public void signInWithAnEmailCode() throws Exception {
        click(R.id.sign_in_up_emailed_link);
        waitUntil(() -> view(R.id.email_text) != null && view(R.id.next_button) != null);
        Host.settle();
        type(R.id.email_text, ThubSignIn.CLARA);
        click(R.id.next_button);
        waitUntil(() -> step() instanceof THubEmailCodeAuthenticationFragment && step().getView() != null);
        // The e-mail code step names the address the code went to.
        assertTrue(((TextView) view(R.id.detail)).getText().toString().contains(ThubSignIn.CLARA));
        type(R.id.code_text, server.thub().lastCode(ThubSignIn.CLARA));
        click(R.id.verify_button);
        waitUntil(() -> THubManager.INSTANCE.isIdentified());
        assertEquals(ThubSignIn.CLARA, THubManager.INSTANCE.getUser().getEmail());
    }

    @Test
    public void signUpWithCodesNameAndPin() throws Exception {
        // A new address, so that the e-mail and password form below creates an account rather than
        // signing in.
        String email = "grace.lee@example.org";
        signUpToTheNameStep(email, "2015550123");
        type(R.id.firstname_text, "Grace");
        type(R.id.lastname_text, "Lee");
        click(R.id.next_button);
        waitUntil(() -> step() instanceof CreateConfirmPinFragment && step().getView() != null);
        // the PIN, then the same again
        type(R.id.edit_text_enter_pin, "4321");
        ((TextView) view(R.id.edit_text_enter_pin)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        type(R.id.edit_text_enter_pin, "4321");
        ((TextView) view(R.id.edit_text_enter_pin)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Both are awaited: the new account is signed in, and the flow has moved on to the profile
        // photo step.
        waitUntil(() -> THubManager.INSTANCE.isIdentified() && step() instanceof UploadProfilePhotoFragment);
        assertEquals(email, THubManager.INSTANCE.getUser().getEmail());
        // namesPhonePinOf returns first name, last name, phone in +1 form and PIN, in that order;
        // all four must be stored on the server.
        assertArrayEquals(new String[] {"Grace", "Lee", "+12015550123", "4321"}, server.thub().namesPhonePinOf(email));
        // the picture can wait
        click(R.id.do_later);
        // step() turns null once the flow container has left the sheet.
        waitUntil(() -> step() == null);
    }

    @Test
    public void doneWithABlankLastNameAsksForIt() throws Exception {
        signUpToTheNameStep("noah.reed@example.org", "2015550124");
        type(R.id.firstname_text, "Noah");
        Dialog before = ShadowDialog.getLatestDialog();
        ((TextView) view(R.id.lastname_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.settle();
        // The flow stays on the name step, with the required-field error and no dialog.
        assertTrue(step() instanceof EnterFullNameFragment);
        assertEquals(activity.getString(R.string.activity_thub_signup_error_required_field),
                String.valueOf(((TextInputLayout) view(R.id.lastname)).getError()));
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backFromTheEmailCodeKeepsTheEmailSignInStartedFromSignUp() throws Exception {
        // sign_in_up_message switches the first step to sign-up, as in signUpToTheNameStep; the
        // e-mail code path is then entered from there.
        click(R.id.sign_in_up_message);
        Host.settle();
        click(R.id.sign_in_up_emailed_link);
        waitUntil(() -> step() instanceof THubEmailVerificationFragment && step().getView() != null);
        Host.settle();
        type(R.id.email_text, ThubSignIn.CLARA);
        click(R.id.next_button);
        waitUntil(() -> step() instanceof THubEmailCodeAuthenticationFragment && step().getView() != null);
        // Back from the code step returns to the e-mail step.
        activity.onBackPressed();
        waitUntil(() -> step() instanceof THubEmailVerificationFragment && step().getView() != null);
        Host.settle();
        // still a sign-in: Clara's account gets a new code
        type(R.id.email_text, ThubSignIn.CLARA);
        Dialog before = ShadowDialog.getLatestDialog();
        click(R.id.next_button);
        // Ends on whichever comes first, the code step or a new dialog such as a refusal.
        waitUntil(() -> step() instanceof THubEmailCodeAuthenticationFragment || ShadowDialog.getLatestDialog() != before);
        // When a dialog did appear, its texts become the failure message; otherwise the message is
        // empty.
        assertSame(ShadowDialog.getLatestDialog() == before ? "" : texts(ShadowDialog.getLatestDialog()),
                before, ShadowDialog.getLatestDialog());
        assertTrue(step() instanceof THubEmailCodeAuthenticationFragment);
    }

    @Test
    public void aNewPhoneNumberReplacesTheAccountsOne() throws Exception {
        waitUntil(() -> view(R.id.sign_in_up_phone_verification).getVisibility() == View.VISIBLE);
        click(R.id.sign_in_up_phone_verification);
        waitUntil(() -> view(R.id.phone_text) != null);
        Host.settle();
        // a number no account has: THub asks for the account's e-mail
        type(R.id.phone_text, "2015550177");
        click(R.id.next_button);
        waitUntil(() -> step() instanceof THubPhoneCodeAuthenticationFragment && step().getView() != null);
        type(R.id.code_text, server.thub().lastCode("+12015550177"));
        click(R.id.verify_button);
        // After the SMS code the flow asks for an e-mail, since no account has this number.
        waitUntil(() -> step() instanceof THubEmailVerificationFragment && step().getView() != null);
        type(R.id.email_text, ThubSignIn.ANNA);
        click(R.id.next_button);
        waitUntil(() -> step() instanceof THubEmailCodeAuthenticationFragment && step().getView() != null);
        type(R.id.code_text, server.thub().lastCode(ThubSignIn.ANNA));
        click(R.id.verify_button);
        // The choice offers the new number; next is tapped without touching the radio buttons, and
        // the account then takes the new number.
        waitUntil(() -> step() instanceof THubChoosePhoneNumberFragment && step().getView() != null);
        assertEquals("+12015550177", ((TextView) view(R.id.new_phone_number_radio_button)).getText().toString());
        click(R.id.next_button);
        waitUntil(() -> THubManager.INSTANCE.isIdentified());
        assertEquals(ThubSignIn.ANNA, THubManager.INSTANCE.getUser().getEmail());
        // Index 2 is the phone, in the order namesPhonePinOf returns.
        assertEquals("+12015550177", server.thub().namesPhonePinOf(ThubSignIn.ANNA)[2]);
    }

    @Test
    public void forgotPasswordMailsAResetLink() throws Exception {
        click(R.id.forgot_password);
        // Forgot password replaces the whole sheet fragment, so sheet() is used here, not step().
        waitUntil(() -> sheet() instanceof ForgotPasswordFragment && sheet().getView() != null);
        ((TextView) sheet().getView().findViewById(R.id.email_text)).setText(ThubSignIn.BEN);
        Dialog before = ShadowDialog.getLatestDialog();
        sheet().getView().findViewById(R.id.reset_password).performClick();
        // Waits until the new dialog is actually showing, not only created.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // lastMessage is the last mail the server recorded for Ben's address.
        assertTrue(server.thub().lastMessage(ThubSignIn.BEN).contains("examplelink://app"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // back at the sign-in
        waitUntil(() -> view(R.id.action_button) != null);
    }

    @Test
    public void closingTheSheetDuringAResetStillMailsTheLink() throws Exception {
        click(R.id.forgot_password);
        waitUntil(() -> sheet() instanceof ForgotPasswordFragment && sheet().getView() != null);
        // Kept, because after the close the sheet holds another fragment or none.
        Fragment forgot = sheet();
        ((TextView) forgot.getView().findViewById(R.id.email_text)).setText(ThubSignIn.BEN);
        // what would end the app on a device: an exception the main thread's coroutines don't catch
        Throwable[] crash = new Throwable[1];
        // The handler belongs to the thread, and this thread runs the later tests too, so the old
        // handler is put back in finally.
        Thread.UncaughtExceptionHandler previous = Thread.currentThread().getUncaughtExceptionHandler();
        // Records the latest uncaught exception instead of letting it end the test run.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            forgot.getView().findViewById(R.id.reset_password).performClick();
            // closed at once, before the answer
            ((Toolbar) forgot.getView().findViewById(R.id.toolbar)).getMenu()
                    .performIdentifierAction(R.id.menu_close, 0);
            // Stops at a crash or once the mail is recorded, whichever is first.
            waitUntil(() -> crash[0] != null || server.thub().lastMessage(ThubSignIn.BEN) != null);
            // Gives a late exception time to surface while the recording handler is still set.
            Host.settle();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(previous);
        }
        // Rethrown only after the original handler is back, with the crash as the cause.
        if (crash[0] != null) throw new AssertionError("crashed", crash[0]);
        // The close took effect even with the reset request still running.
        assertFalse(forgot.isAdded());
        assertTrue(server.thub().lastMessage(ThubSignIn.BEN).contains("examplelink://app"));
    }

    /**
     * Drives sign-up from the first form to the full-name step: e-mail and password, the e-mail
     * code, the phone number and its SMS code.
     */
    private void signUpToTheNameStep(String email, String phone) throws Exception {
        click(R.id.sign_in_up_message);
        Host.settle();
        type(R.id.email_text, email);
        type(R.id.password_text, "Mercy-2026");
        click(R.id.action_button);
        waitUntil(() -> step() instanceof THubEmailCodeAuthenticationFragment && step().getView() != null);
        type(R.id.code_text, server.thub().lastCode(email));
        click(R.id.verify_button);
        waitUntil(() -> step() instanceof THubPhoneVerificationFragment && step().getView() != null);
        Host.settle();
        type(R.id.phone_text, phone);
        click(R.id.next_button);
        waitUntil(() -> step() instanceof THubPhoneCodeAuthenticationFragment && step().getView() != null);
        // The server keys the SMS code by the number with "+1" in front, e.g. "2015550123" is
        // looked up as "+12015550123".
        type(R.id.code_text, server.thub().lastCode("+1" + phone));
        click(R.id.verify_button);
        waitUntil(() -> step() instanceof EnterFullNameFragment && step().getView() != null);
    }

    /**
     * Whatever fragment the user sheet holds; step() narrows this to the flow's current step.
     */
    private Fragment sheet() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.user_bottom_sheet);
    }

    /** The screen of the flow's current step. */
    private Fragment step() {
        Fragment sheet = activity.getSupportFragmentManager().findFragmentById(R.id.user_bottom_sheet);
        // A container that is not added also counts as no step, so a sheet on its way out does not
        // yield a stale child.
        if (!(sheet instanceof THubAuthContainerFlowFragment) || !sheet.isAdded()) return null;
        return sheet.getChildFragmentManager().findFragmentById(R.id.thub_auth_flow_container);
    }

    private View view(int id) {
        Fragment step = step();
        // Null-safe, so waitUntil conditions can poll before the step or its view exists.
        return step == null || step.getView() == null ? null : step.getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private void click(int id) {
        // Throws if the view is absent; callers wait for it first.
        view(id).performClick();
        // 100 ms of looper time, so the handlers the tap posts get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String texts(Dialog dialog) {
        StringBuilder texts = new StringBuilder();
        // Starts at the dialog's decor view, so the title, message and buttons are all included.
        collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Depth-first: one line per TextView, parents before children.
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /**
     * Up to 200 rounds, each a 50 ms real sleep followed by 100 ms of looper time.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked once more after the loop, so a condition met in the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }
}
