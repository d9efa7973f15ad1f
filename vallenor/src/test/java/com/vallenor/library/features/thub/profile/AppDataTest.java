package com.vallenor.library.features.thub.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Host;
import com.vallenor.library.LibApplication;
import com.vallenor.library.R;
import com.vallenor.library.area.ServicesArea;
import com.vallenor.library.features.thub.THubManager;
import com.vallenor.library.features.thub.ThubSignIn;
import com.vallenor.library.model.FavChurch;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.vallenor.VallenorServer;

/**
 * The user's app data (T18, T20): what the user sets is backed up to the user data stand-in and comes back on the
 * next sign-in, after a sign-out and a device that forgot it. One test in its own class: the app's Kotlin objects
 * (AppsUserDataRepository, THubManager) keep the Application of the first test of the JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppDataTest.FavoritesApplication.class)
public class AppDataTest {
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
        // After the activity is set up, on the Application THubManager keeps.
        ThubSignIn.networkUp();
    }

    @After
    public void stop() {
        // Cleared so the property does not carry over into later tests.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        ThubSignIn.signOut();
        screen.close();
        Host.stop(server);
    }

    @Test
    public void appDataSurvivesSignOutAndSignIn() throws Exception {
        LibApplication app = (LibApplication) RuntimeEnvironment.getApplication();
        String church = activity.getChurch().getId();
        signIn();
        // Taken right after the sign-in. The restored favourite's date must be within 60 s of it.
        long backedUp = System.currentTimeMillis();

        // the preferred service, chosen in My details' church info
        activity.selectArea(activity.getChurch().getAreaById("my-details"), null);
        waitUntil(() -> sheetView() != null && sheetView().findViewById(R.id.church_info_edit_button).isShown());
        sheetView().findViewById(R.id.church_info_edit_button).performClick();
        waitUntil(() -> edit() != null && edit().getView() != null);
        Spinner services = edit().getView().findViewById(R.id.church_info_edit_services);
        // Index 1 must be "Family Service", as the wait below checks.
        MyDetailsTest.pick(services, 1);
        edit().getView().findViewById(R.id.ok).performClick();
        // The choice must be both stored locally and sent to the backup.
        waitUntil(() -> "Family Service".equals(ServicesArea.getPreferredServiceTitle(church)) && backup().contains("Family Service"));
        // push messages off, in the settings
        app.getSettingsUtils().setPushNotificationsEnabled(false);
        // The backup holds the settings as a JSON string inside JSON, so the quotes appear
        // escaped: \"globalNotificationsEnabled\":false.
        waitUntil(() -> backup().contains("\\\"globalNotificationsEnabled\\\":false"));

        THubManager.INSTANCE.logout();
        waitUntil(() -> !THubManager.INSTANCE.isLoggedIn() && THubManager.INSTANCE.getUser() == null);
        // the device forgets them (another user, a new install)
        app.getSettings().edit().remove("PREFS_PREFFERED_SERVICE_" + church).commit();
        // Set back to true, so only the restore can make it false again.
        app.getSettingsUtils().setPushNotificationsEnabled(true);
        // Cleared so only favourites from the restore count.
        FavoritesApplication.restored.clear();

        signIn();
        assertEquals("Family Service", ServicesArea.getPreferredServiceTitle(church));
        assertFalse(app.getSettingsUtils().isPushNotificationsEnabled());
        // the backed-up favourite comes back with the date it had, not one in 1970
        assertEquals(1, FavoritesApplication.restored.size());
        FavChurch favorite = FavoritesApplication.restored.get(0);
        assertEquals(church, favorite.churchId);
        // Within 60 000 ms of the backup. A zero date would read as 1970.
        assertTrue(favorite.getDate().toString(), Math.abs(favorite.getDate().getTime() - backedUp) < 60_000);
        // and the app opens the home church anew
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChurchActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(church, home.getStringExtra(LibApplication.XTRA_CHURCH_ID));
    }

    /** An application that shows which favourites the app data restore hands to it (a white-label app's hook). */
    public static class FavoritesApplication extends LibApplication {
        /**
         * Static so the test reads it without the Application instance. setFavorite replaces its
         * contents on each call.
         */
        static final List<FavChurch> restored = new ArrayList<>();

        @Override
        public void setFavorite(List<FavChurch> favs) {
            restored.clear();
            restored.addAll(favs);
        }
    }

    /** Signs in as Anna off the main thread, as the sign-in screen does (the restore writes the database). */
    private void signIn() throws Exception {
        // An exception on another thread would not fail the test, so it is carried back here.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread login = new Thread(() -> {
            try {
                ThubSignIn.signIn(ThubSignIn.ANNA, ThubSignIn.ANNA_PASSWORD, activity);
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        login.start();
        // Polled with waitUntil, not join: the main looper keeps running, so main-thread work the
        // login posts can finish.
        waitUntil(() -> !login.isAlive());
        if (failure.get() != null) throw new AssertionError(failure.get());
        waitUntil(() -> THubManager.INSTANCE.isIdentified());
    }

    /** The user's backup as the user data stand-in holds it. */
    private String backup() {
        try {
            HttpURLConnection get = (HttpURLConnection) new URL(server.url() + "/apps.vendor-apps.example/api/v1/userdata").openConnection();
            get.setRequestProperty("Authorization", THubManager.INSTANCE.getBearerToken());
            // Any status other than 200, or any error, reads as empty, so waits keep polling.
            if (get.getResponseCode() != 200) return "";
            try (InputStream in = get.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return "";
        }
    }

    private View sheetView() {
        Fragment sheet = activity.getSupportFragmentManager().findFragmentById(R.id.user_bottom_sheet);
        return sheet == null ? null : sheet.getView();
    }

    private Fragment edit() {
        // Found by tag; it is not in the user sheet.
        return activity.getSupportFragmentManager().findFragmentByTag("USER_PROFILE");
    }

    /** Waits on the condition, up to 20 s. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }
}
