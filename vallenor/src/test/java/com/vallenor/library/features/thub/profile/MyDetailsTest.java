/*
 * Checks the My details sheet of a signed-in account with Robolectric against a local stub server.
 * The tests cover showing the People profile, saving edits to core, personal and church info,
 * cancelling an edit panel, a field the server refuses, a date picker across a recreate, and an
 * uploaded cropped picture. openMyDetails signs in, waits for the People user id, opens the
 * my-details area and waits for the email to show, so every test starts on the sheet. details()
 * and editor() look their fragments up on each call, so they follow the activity after a recreate.
 * click advances the looper after each tap, and waitUntil polls and then asserts.
 */
package com.vallenor.library.features.thub.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.canhub.cropper.CropImage;
import com.google.android.material.textfield.TextInputLayout;
import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Host;
import com.vallenor.library.R;
import com.vallenor.library.area.ServicesArea;
import com.vallenor.library.features.thub.MyDetailsFragment;
import com.vallenor.library.features.thub.THubManager;
import com.vallenor.library.features.thub.ThubSignIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.vallenor.VallenorServer;

/**
 * My details (T15–T17, T19, T8's upload): the People profile of the signed-in user, its core, personal and church
 * info edited and saved (through the People stand-in, the preferred service on the device), an edit panel
 * cancelled, a refused field, and a new profile picture.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDetailsTest {
    private VallenorServer server;
    private ActivityController<ChurchActivity> screen;
    /**
     * Reassigned after screen.recreate(), since the helpers read this field.
     */
    private ChurchActivity activity;

    @Before
    public void openMyDetails() throws Exception {
        server = Host.server();
        Host.forgetChurch();
        screen = Robolectric.buildActivity(ChurchActivity.class).setup();
        activity = screen.get();
        waitUntil(() -> activity.getCurrentArea() != null);
        // The network is brought up before the sign-in.
        ThubSignIn.networkUp();
        ThubSignIn.signIn(ThubSignIn.ANNA, ThubSignIn.ANNA_PASSWORD, activity);
        // the People profile comes after the sign-in (its people id with it)
        for (int i = 0; i < 100 && !"people-1001".equals(THubManager.INSTANCE.getUser().getPeopleUserId()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("organization " + THubManager.INSTANCE.getUser().getOrganizationId(), "people-1001",
                THubManager.INSTANCE.getUser().getPeopleUserId());
        activity.selectArea(activity.getChurch().getAreaById("my-details"), null);
        // Up to 200 rounds; details() is checked first because text() reads its view.
        for (int i = 0; i < 200 && !(details() != null && text(R.id.core_info_email).equals(ThubSignIn.ANNA)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // On failure, the message names whatever fragment sits in the sheet instead.
        assertNotNull("My details " + activity.getSupportFragmentManager().findFragmentById(R.id.user_bottom_sheet), details());
        assertEquals(ThubSignIn.ANNA, text(R.id.core_info_email));
    }

    @After
    public void stop() {
        // pick turns this property on; it is cleared so later tests get the default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        ThubSignIn.signOut();
        screen.close();
        Host.stop(server);
    }

    @Test
    public void theDetailsShowThePeopleProfile() {
        // Shown texts are joined with newlines, which is why the address is expected as
        // newline-separated lines.
        String texts = texts(details().getView());
        assertTrue(texts, texts.contains("Anna Miller"));
        assertTrue(texts, texts.contains("Example Community Church"));
        assertEquals("5550100101", text(R.id.core_info_phone));
        assertTrue(texts, texts.contains("Born on Mar 14, 1988"));
        assertTrue(texts, texts.contains("Female"));
        assertTrue(texts, texts.contains("Married since Jun 20, 2015"));
        assertTrue(texts, texts.contains("12 Chapel Lane\nExampleton\n19042\nPennsylvania\nUnited States"));
    }

    @Test
    public void editedCoreInfoIsSavedAndShown() throws Exception {
        click(details().getView(), R.id.core_info_edit_button);
        View edit = editor();
        ((TextInputLayout) edit.findViewById(R.id.core_info_edit_email)).getEditText().setText("anna.m@example.org");
        ((TextInputLayout) edit.findViewById(R.id.core_info_edit_phone)).getEditText().setText("5550100199");
        click(edit, R.id.ok);
        // the People stand-in's answer updates the signed-in user
        waitUntil(() -> "anna.m@example.org".equals(THubManager.INSTANCE.getUser().getEmail()));
        assertEquals("5550100199", THubManager.INSTANCE.getUser().getPhoneNumber());
    }

    @Test
    public void aSavedPhoneThatDoesNotParseIsShownAsStoredWhenEditedAgain() throws Exception {
        click(details().getView(), R.id.core_info_edit_button);
        ((TextInputLayout) editor().findViewById(R.id.core_info_edit_phone)).getEditText().setText("+1");
        click(editor(), R.id.ok);
        waitUntil(() -> "+1".equals(THubManager.INSTANCE.getUser().getPhoneNumber()));
        // back to My details (the panel's Cancel), then Edit again
        click(editor(), R.id.core_info_edit_button);
        click(details().getView(), R.id.core_info_edit_button);
        assertEquals("+1", ((TextInputLayout) editor().findViewById(R.id.core_info_edit_phone)).getEditText().getText().toString());
    }

    @Test
    public void editedPersonalInfoWithAUsAddressIsSaved() throws Exception {
        click(details().getView(), R.id.personal_info_edit_button);
        View edit = editor();
        // a US address: the state is a dropdown of the states' names
        AutoCompleteTextView state = (AutoCompleteTextView) ((TextInputLayout) edit.findViewById(R.id.personal_info_edit_state)).getEditText();
        assertEquals("Pennsylvania", state.getText().toString());
        // For a US address the state field is a dropdown menu, not free text.
        assertEquals(TextInputLayout.END_ICON_DROPDOWN_MENU, ((TextInputLayout) edit.findViewById(R.id.personal_info_edit_state)).getEndIconMode());
        ((TextInputLayout) edit.findViewById(R.id.personal_info_edit_city)).getEditText().setText("Trenton");
        // Passing false sets the text without filtering, so the dropdown does not open.
        state.setText("New Jersey", false);
        click(edit, R.id.ok);
        waitUntil(() -> "Trenton".equals(THubManager.INSTANCE.getUser().getAddressCity()));
        // The state is shown by its name but saved as its code, together with the country code.
        assertEquals("NJ", THubManager.INSTANCE.getUser().getAddressState());
        assertEquals("US", THubManager.INSTANCE.getUser().getAddressCountryCode());
    }

    @Test
    public void aDatePickerOpenAsTheScreenTurnsClosesAndOpensAgain() throws Exception {
        click(details().getView(), R.id.personal_info_edit_button);
        // The date picker opens from the birthdate field's end icon, the Material text field's own
        // icon view.
        click(editor().findViewById(R.id.personal_info_edit_birthdate), com.google.android.material.R.id.text_input_end_icon);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the screen turned, the picker is closed; Edit and the date's icon open it again
        screen.recreate();
        activity = screen.get();
        waitUntil(() -> details() != null);
        // After the recreate no fragment tagged "datePicker" is restored; a new one opens only
        // from the icon.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("datePicker"));
        click(details().getView(), R.id.personal_info_edit_button);
        click(editor().findViewById(R.id.personal_info_edit_birthdate), com.google.android.material.R.id.text_input_end_icon);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theChosenServiceIsSavedAsThePreferredOne() throws Exception {
        String church = activity.getChurch().getId();
        click(details().getView(), R.id.church_info_edit_button);
        Spinner services = editor().findViewById(R.id.church_info_edit_services);
        // The church panel offers three services.
        assertEquals(3, services.getAdapter().getCount());
        // Position 1 is expected to be the service saved as preferred below.
        pick(services, 1);
        click(editor(), R.id.ok);
        assertEquals("Family Service", ServicesArea.getPreferredServiceTitle(church));
        // the panel closes: My details again
        assertNull(editor());
    }

    @Test
    public void cancelOnAnEditPanelReturnsToMyDetails() throws Exception {
        click(details().getView(), R.id.core_info_edit_button);
        View edit = editor();
        ((TextInputLayout) edit.findViewById(R.id.core_info_edit_email)).getEditText().setText("anna.m@example.org");
        // the panel's Cancel (it shares its id with My details' Edit, for the shared-element transition)
        click(edit, R.id.core_info_edit_button);
        assertNull(editor());
        assertNotNull(details());
        assertTrue(details().getView().findViewById(R.id.core_info_edit_button).isShown());
        // The typed email is dropped on cancel; the signed-in user keeps the old one.
        assertEquals(ThubSignIn.ANNA, THubManager.INSTANCE.getUser().getEmail());
    }

    @Test
    public void aFieldThePeopleServerRefusesIsShownAndNothingChanges() throws Exception {
        click(details().getView(), R.id.core_info_edit_button);
        View edit = editor();
        ((TextInputLayout) edit.findViewById(R.id.core_info_edit_email)).getEditText().setText("not-an-address");
        click(edit, R.id.ok);
        // The server's refusal names the field, which the screen shows along with a general
        // message.
        waitUntil(() -> texts(activity.getWindow().getDecorView()).contains("emailAddress"));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Some fields are not valid"));
        assertEquals(ThubSignIn.ANNA, THubManager.INSTANCE.getUser().getEmail());
    }

    @Test
    public void aNewPictureIsCroppedUploadedAndShown() throws Exception {
        click(details().getView(), R.id.profile_image_control);
        // the source dialog: the gallery, then the cropper (CanHub's activity) answers with the cropped file
        ShadowDialog.getLatestDialog().findViewById(R.id.documents_button).performClick();
        // Choosing the gallery first starts the cropper for a result; this test answers in its
        // place.
        ShadowActivity.IntentForResult cropper = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.canhub.cropper.CropImageActivity", cropper.intent.getComponent().getClassName());
        // A real 64 by 64 JPEG is written so that the upload has content to send.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent result = new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(Uri.fromFile(picture), Uri.fromFile(picture), null, new float[8],
                        new android.graphics.Rect(0, 0, 64, 64), 0, new android.graphics.Rect(0, 0, 64, 64), 1));
        // Delivers the result as if the cropper had returned RESULT_OK.
        shadowOf(activity).receiveResult(cropper.intent, Activity.RESULT_OK, result);

        waitUntil(() -> THubManager.INSTANCE.getUser().getAvatarImageUrl() != null);
        String avatar = THubManager.INSTANCE.getUser().getAvatarImageUrl();
        // The avatar URL the server returns points at its avatar path.
        assertTrue(avatar, avatar.startsWith("https://people.vendor.example/v1/avatars/"));
        // the stand-in holds the uploaded picture at that address
        try (InputStream in = new URL(server.url() + "/" + avatar.substring("https://".length())).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        // The new picture is drawn in the sheet's profile image.
        assertNotNull(((android.widget.ImageView) details().getView().findViewById(R.id.profile_image)).getDrawable());
    }

    /**
     * Picks an item of the spinner as on a device (the selection is laid out, then reported to its listener). The
     * church panel fills its list anew with each church the app publishes (a refresh resets it): picked again until
     * it holds.
     */
    static void pick(Spinner spinner, int position) throws InterruptedException {
        // Makes Robolectric report spinner selections to the listener, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Up to five attempts; the loop stops once the spinner reports the position.
        for (int i = 0; i < 5 && spinner.getSelectedItemPosition() != position; i++) {
            spinner.setSelection(position);
            waitUntil(() -> spinner.getSelectedView() != null && spinner.getSelectedItemPosition() == position);
            Host.settle();
        }
        assertEquals(position, spinner.getSelectedItemPosition());
    }

    private Fragment details() {
        Fragment sheet = activity.getSupportFragmentManager().findFragmentById(R.id.user_bottom_sheet);
        // Null unless the sheet holds a MyDetailsFragment with a view.
        return sheet instanceof MyDetailsFragment && sheet.getView() != null ? sheet : null;
    }

    /** The edit panel shown over My details, or null. */
    private View editor() {
        Fragment edit = activity.getSupportFragmentManager().findFragmentByTag("USER_PROFILE");
        // A fragment that is no longer added counts as no panel, even if the manager still finds
        // its tag.
        return edit == null || !edit.isAdded() ? null : edit.getView();
    }

    private String text(int id) {
        return ((TextView) details().getView().findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        // Four rounds of 30 ms sleep and 200 ms of looper time give background work and posted
        // callbacks time to finish.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Uses isShown, which also checks the ancestors, and appends every shown TextView, empty
        // ones included, as a line.
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds, about 5 s, then asserts the condition, so a timeout fails the test
        // here.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }
}
