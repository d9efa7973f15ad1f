/*
 * Exercises sign-ins that finish through a deep link, with the test playing both the browser and
 * the system. signInWithProvider taps a provider button, posts the credentials to the page the
 * started ACTION_VIEW intent points at, and follows two 302 redirects by hand to reach the deep
 * link. follow builds IdentityCallbackActivity with that link and hands the intent it starts to
 * the running ChurchActivity through newIntent. The magic-link tests fill in the email form, read
 * the message the server records for the address, and follow the link in it, either as sent or
 * with its code changed.
 */
package com.vallenor.library.features.thub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Host;
import com.vallenor.library.R;
import com.vallenor.library.features.thub.authflow.THubAuthContainerFlowFragment;
import com.vallenor.library.features.thub.identity.IdentityCallbackActivity;
import com.vallenor.library.features.thub.identity.IdentityRegistry;
import com.vallenor.library.features.thub.identity.MagicLinkSendEmailFragment;
import com.vallenor.library.model.Church;
import com.vallenor.library.repository.HttpClientFactory;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.vallenor.VallenorServer;

/**
 * Sign-ins that come back to the app as a deep link (IdentityCallbackActivity → ChurchActivity → the provider's
 * login): Google and Facebook through the stand-in's sign-in page, and the link THub mails (magic link).
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkSignInTest {
    private VallenorServer server;
    private ActivityController<ChurchActivity> screen;
    private ChurchActivity activity;

    @Before
    public void openChurch() throws Exception {
        server = Host.server();
        ThubSignIn.signOut();
        Host.forgetChurch();
        screen = Robolectric.buildActivity(ChurchActivity.class).setup();
        activity = screen.get();
        waitUntil(() -> activity.getCurrentArea() != null);
    }

    @After
    public void close() {
        ThubSignIn.signOut();
        screen.close();
        Host.stop(server);
    }

    @Test
    public void signInWithGoogle() throws Exception {
        String deepLink = signInWithProvider(R.id.sign_in_up_google, ThubSignIn.CLARA, ThubSignIn.CLARA_PASSWORD);
        // The deep link's scheme carries the app's package name and its host is google-oauth. The
        // link itself is the failure message.
        assertTrue(deepLink, deepLink.startsWith("examplelink-" + activity.getPackageName() + "://google-oauth?"));
        follow(deepLink);
        waitUntil(() -> THubManager.INSTANCE.isIdentified());
        assertEquals(ThubSignIn.CLARA, THubManager.INSTANCE.getUser().getEmail());
    }

    @Test
    public void signInWithFacebook() throws Exception {
        follow(signInWithProvider(R.id.sign_in_up_facebook, ThubSignIn.BEN, ThubSignIn.BEN_PASSWORD));
        waitUntil(() -> THubManager.INSTANCE.isIdentified());
        assertEquals(ThubSignIn.BEN, THubManager.INSTANCE.getUser().getEmail());
    }

    @Test
    public void aMagicLinkSignsIn() throws Exception {
        // Starts the magic-link login directly through the registry rather than by tapping through
        // the sign-in.
        IdentityRegistry.INSTANCE.getMAGICK_LINK().startLogin(activity, null);
        waitUntil(() -> sheet() instanceof MagicLinkSendEmailFragment && sheet().getView() != null);
        ((TextView) sheet().getView().findViewById(R.id.email_text)).setText(ThubSignIn.ANNA);
        sheet().getView().findViewById(R.id.send_link_button).performClick();
        waitUntil(() -> server.thub().lastMessage(ThubSignIn.ANNA) != null);
        // \S+ stops at whitespace, so the link is taken from the message up to the first space or
        // line break.
        Matcher link = Pattern.compile("examplelink-\\S+://magic\\?\\S+").matcher(server.thub().lastMessage(ThubSignIn.ANNA));
        assertTrue(link.find());
        // the user opens the link of the mail
        follow(link.group());
        waitUntil(() -> THubManager.INSTANCE.isIdentified());
        assertEquals(ThubSignIn.ANNA, THubManager.INSTANCE.getUser().getEmail());
    }

    @Test
    public void aLinkWithAWrongCodeDoesNotSignIn() throws Exception {
        IdentityRegistry.INSTANCE.getMAGICK_LINK().startLogin(activity, null);
        waitUntil(() -> sheet() instanceof MagicLinkSendEmailFragment && sheet().getView() != null);
        ((TextView) sheet().getView().findViewById(R.id.email_text)).setText(ThubSignIn.ANNA);
        sheet().getView().findViewById(R.id.send_link_button).performClick();
        waitUntil(() -> server.thub().lastMessage(ThubSignIn.ANNA) != null);
        // Group 1 is the link up to and including "code=", group 2 is the digits. The replacement
        // always differs from the mailed code: a mailed 000000 becomes 111111, and any other code
        // becomes 000000.
        Matcher link = Pattern.compile("(examplelink-\\S+://magic\\?\\S+code=)(\\d+)").matcher(server.thub().lastMessage(ThubSignIn.ANNA));
        assertTrue(link.find());
        follow(link.group(1) + ("000000".equals(link.group(2)) ? "111111" : "000000"));
        // Nothing becomes true on failure, so a fixed two settles stand in for waitUntil before
        // checking that no login happened.
        Host.settle();
        Host.settle();
        assertFalse(THubManager.INSTANCE.isLoggedIn());
    }

    /**
     * Taps the provider's button on the sign-in, then does the browser's part: signs in on the provider's page and
     * follows the redirects; returns the deep link the browser ends at.
     */
    private String signInWithProvider(int button, String email, String password) throws Exception {
        Church church = activity.getChurch();
        // Both provider logins are enabled on the church before the profile opens, so that either
        // button can show.
        church.setGoogleLoginEnabled(true);
        church.setFacebookLoginEnabled(true);
        activity.selectArea("user-profile");
        waitUntil(() -> step() != null && step().getView() != null && step().getView().findViewById(button) != null
                && step().getView().findViewById(button).getVisibility() == View.VISIBLE);
        step().getView().findViewById(button).performClick();
        // The button's click starts a browser intent, which is read off the shadow rather than
        // launched.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        HttpURLConnection page = open(browser.getData().toString());
        page.setRequestMethod("POST");
        page.setDoOutput(true);
        try (OutputStream out = page.getOutputStream()) {
            // The form fields are encoded with Uri.encode and sent in the POST body.
            out.write(("email=" + Uri.encode(email) + "&password=" + Uri.encode(password)).getBytes(StandardCharsets.UTF_8));
        }
        // Redirects are turned off in open, so each 302 and its Location header can be checked.
        // The landing page redirects once more, and its Location, the deep link, is returned
        // without being opened.
        assertEquals(302, page.getResponseCode());
        HttpURLConnection landing = open(page.getHeaderField("Location"));
        assertEquals(302, landing.getResponseCode());
        return landing.getHeaderField("Location");
    }

    private static HttpURLConnection open(String url) throws Exception {
        // The URL passes through serverUrl before it is opened.
        HttpURLConnection connection = (HttpURLConnection) new URL(HttpClientFactory.INSTANCE.serverUrl(url)).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    /** The system opens the deep link: IdentityCallbackActivity, which hands it on to the church screen. */
    private void follow(String deepLink) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        // Only create() is run. The callback activity must start ChurchActivity during create, and
        // try-with-resources closes its controller afterwards.
        try (ActivityController<IdentityCallbackActivity> callback = Robolectric.buildActivity(IdentityCallbackActivity.class, view).create()) {
            Intent next = shadowOf(callback.get()).getNextStartedActivity();
            assertEquals(ChurchActivity.class.getName(), next.getComponent().getClassName());
            // The intent is delivered to the running ChurchActivity rather than to a newly built
            // one.
            screen.newIntent(next);
        }
    }

    private Fragment sheet() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.user_bottom_sheet);
    }

    private Fragment step() {
        Fragment sheet = sheet();
        // Returns null until the auth container is added, so conditions passed to waitUntil can
        // call step() before the sheet exists.
        if (!(sheet instanceof THubAuthContainerFlowFragment) || !sheet.isAdded()) return null;
        return sheet.getChildFragmentManager().findFragmentById(R.id.thub_auth_flow_container);
    }

    /**
     * Up to 200 rounds of a 50 ms sleep followed by 100 ms of main-looper idling. If the condition
     * is still false after the last round, the assert fails with "timed out".
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
