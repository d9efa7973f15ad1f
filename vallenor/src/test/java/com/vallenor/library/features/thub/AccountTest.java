/*
 * Runs ChurchActivity under Robolectric against a local VallenorServer, starting and ending every
 * test signed out with the stored church forgotten, so activity setup begins from scratch. The
 * tests sign in through ThubSignIn, then check the profile sheet, a logout that clears session and
 * user, the login button an area shows to signed-out users, and the removal of the device's push
 * registration when the network monitor reports a lost network. waitUntil polls each condition
 * while advancing the main looper, because sign-in, logout and network work finish on other
 * threads and post their results back.
 */
package com.vallenor.library.features.thub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvaro.kmm.thub.TCMTHubManager;
import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Host;
import com.vallenor.library.LibApplication;
import com.vallenor.library.R;
import com.vallenor.library.features.thub.authflow.THubAuthContainerFlowFragment;
import com.vallenor.library.notifications.FCMSession;

import java.net.HttpURLConnection;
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

import stubs.vallenor.VallenorServer;

/**
 * The signed-in user in the church screen: the profile sheet, logging out, the network monitor; the not-logged-in
 * panel of an area.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private VallenorServer server;
    private ActivityController<ChurchActivity> screen;
    private ChurchActivity activity;

    @Before
    public void openChurch() throws Exception {
        server = Host.server();
        // Clears any session and stored church before the activity is built, so its setup does not
        // pick up state from another test.
        ThubSignIn.signOut();
        Host.forgetChurch();
        screen = Robolectric.buildActivity(ChurchActivity.class).setup();
        activity = screen.get();
        // Setup counts as done only once the activity has a current area.
        waitUntil(() -> activity.getCurrentArea() != null);
    }

    @After
    public void close() {
        ThubSignIn.signOut();
        screen.close();
        Host.stop(server);
    }

    @Test
    public void theProfileAreaShowsTheSignedInUsersProfile() throws Exception {
        ThubSignIn.signIn(ThubSignIn.ANNA, ThubSignIn.ANNA_PASSWORD, activity);
        activity.selectArea("user-profile");
        waitUntil(() -> sheet() instanceof UserProfileFragment && sheet().getView() != null);
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        ThubSignIn.signIn(ThubSignIn.BEN, ThubSignIn.BEN_PASSWORD, activity);
        THubManager.INSTANCE.logout();
        // the logout clears the session, then the user, on its own thread
        waitUntil(() -> !THubManager.INSTANCE.isLoggedIn() && THubManager.INSTANCE.getUser() == null);
        // After logout the two token getters differ: the manager's latest bearer token is null,
        // while getBearerToken returns an empty string.
        assertNull(TCMTHubManager.INSTANCE.getLatestBearerToken());
        assertEquals("", THubManager.INSTANCE.getBearerToken());
        // the next start finds no session
        THubManager.INSTANCE.restoreUser();
        assertFalse(THubManager.INSTANCE.isLoggedIn());
        assertNull(THubManager.INSTANCE.getUser());
    }

    @Test
    public void theNotLoggedInPanelOpensTheSignIn() throws Exception {
        activity.selectArea("groups");
        // Signed out, the "groups" area shows a login button. The wait requires the button to
        // exist and be shown.
        waitUntil(() -> activity.findViewById(R.id.login_button) != null && activity.findViewById(R.id.login_button).isShown());
        activity.findViewById(R.id.login_button).performClick();
        // the sign-in, not the sign-up
        String title = activity.getString(R.string.activity_thub_user_signin_title);
        // The condition needs the auth container in the sheet, a created step view, and that
        // step's title equal to the sign-in title. step() runs only after the instanceof check
        // here, because it dereferences sheet().
        waitUntil(() -> sheet() instanceof THubAuthContainerFlowFragment && step() != null && step().getView() != null
                && title.equals(((TextView) step().getView().findViewById(R.id.title)).getText().toString()));
    }

    @Test
    public void aLostNetworkDisconnectsTheServices() throws Exception {
        // The network is reported up before the sign-in.
        ThubSignIn.networkUp();
        ThubSignIn.signIn(ThubSignIn.ANNA, ThubSignIn.ANNA_PASSWORD, activity);
        // Firebase hands the app its push token: the signed-in user's device registers for pushes
        LibApplication app = (LibApplication) RuntimeEnvironment.getApplication();
        FCMSession.onRegisterComplete(app, "push-token-anna");
        // The device id appears in the settings only once registration completes. A 200 for it
        // shows the server knows the device.
        waitUntil(() -> app.getSettings().getString(DEVICE_ID, null) != null);
        String device = app.getSettings().getString(DEVICE_ID, null);
        assertEquals(200, deviceStatus(device));

        // the host loses the network: the monitor's callback disconnects the services
        ConnectivityManager connectivity = THubManager.INSTANCE.getNetworkMonitor().getApp().getSystemService(ConnectivityManager.class);
        Network lost = connectivity.getActiveNetwork();
        // Calls onLost on every callback registered with the ConnectivityManager shadow, directly
        // on the test thread, passing the active network.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(lost);
        }
        // Checked right after the callbacks return, with no wait: the stored id is gone and the
        // server now answers 404 for the device.
        assertNull(app.getSettings().getString(DEVICE_ID, null));
        assertEquals(404, deviceStatus(device));
        // the user stays signed in
        assertTrue(THubManager.INSTANCE.isIdentified());
    }

    /**
     * Settings key under which the registration stores the device id.
     */
    private static final String DEVICE_ID = "com.vallenor.library.notifications.NotificationsRepository.DEVICE_ID";

    /** The status the notifications stand-in answers for the device. */
    private int deviceStatus(String device) throws Exception {
        // The request sends the current bearer token, so the 404 after the loss is not caused by a
        // missing user.
        HttpURLConnection get = (HttpURLConnection) new URL(server.url() + "/notifications.service.example/v1/devices/" + device).openConnection();
        get.setRequestProperty("Authorization", THubManager.INSTANCE.getBearerToken());
        return get.getResponseCode();
    }

    private Fragment step() {
        return sheet().getChildFragmentManager().findFragmentById(R.id.thub_auth_flow_container);
    }

    private Fragment sheet() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.user_bottom_sheet);
    }

    /**
     * Runs up to 200 rounds. Each round sleeps 50 ms of real time so other threads can progress,
     * then idles the main looper for 100 ms so their posted tasks run. If the condition is still
     * false after the last round, the final assert fails with "timed out".
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
