/*
 * Hands push messages to FCMessagesListenerService on a separate thread, as Firebase would, and
 * checks the notifications Robolectric's NotificationManager records. For each one it checks the
 * channel, title and text, and the intent saved in its content PendingIntent. Where the tap opens
 * the church screen, that intent is launched as ChurchActivity to see which area or fragment it
 * shows. The static helpers bound each wait by Host.settle rounds or sleeps and fail with an
 * assertion on timeout. The token test reads back over HTTP what the local devices server
 * recorded.
 */
package com.vallenor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;


import com.google.firebase.messaging.RemoteMessage;
import com.vallenor.library.area.AlertsArea;
import com.vallenor.library.features.alerts.AlertDetailFragment;
import com.vallenor.library.features.common.chats.ChatsActivity;
import com.vallenor.library.notifications.FCMessagesListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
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
 * Push messages handed to FCMessagesListenerService as Firebase would: each kind posts its notification, whose tap
 * opens its screen; a new token registers the device with the stand-in's devices server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    // the stand-in's sample multi-campus church
    static final String CHURCH = "70";
    /**
     * The title expected on alert notifications for CHURCH.
     */
    static final String CHURCH_NAME = "Harbor Light Church";

    private VallenorServer server;
    private LibApplication app;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        // Each test gets an app whose start has finished, with no open database and no cached
        // church.
        app = freshApp();
    }

    @After
    public void tearDown() {
        Host.stop(server);
    }

    /** The started application with its own database and no church loaded yet (Robolectric keeps singletons). */
    static LibApplication freshApp() throws Exception {
        // Waits for the app's start, then closes the database it opened and clears the church
        // caches. The next screen or query starts from the file and a fresh church load.
        LibApplication app = DatabaseHost.startedApp();
        DatabaseHost.endProcess();
        Host.forgetChurch();
        return app;
    }

    /** Opens the church screen for the intent and waits (at most 20 s) until the church and an area show. */
    static ActivityController<ChurchActivity> open(Intent intent) throws Exception {
        // setup() creates, starts and resumes the activity. The church and its areas load
        // afterwards, hence the wait.
        ActivityController<ChurchActivity> screen = Robolectric.buildActivity(ChurchActivity.class, intent).setup();
        String id = intent.getStringExtra(LibApplication.XTRA_CHURCH_ID);
        // Both the church id and a current area are required, since the screen may show another
        // church or no area while loading.
        waitFor(() -> screen.get().getChurch() != null && screen.get().getChurch().getId().equals(id)
                && screen.get().getCurrentArea() != null);
        return screen;
    }

    /** Asks the database off the main thread, as Room demands; false on failure. */
    static boolean query(Callable<Boolean> question) {
        // Any exception, including onWorker's 10 s timeout, becomes false, so a waitFor around
        // query keeps polling instead of failing at once.
        try {
            return DatabaseHost.onWorker(question);
        } catch (Exception e) {
            return false;
        }
    }

    static Intent church(Context context, String churchId) {
        return new Intent(context, ChurchActivity.class).putExtra(LibApplication.XTRA_CHURCH_ID, churchId);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 20 settle rounds, about 20 s. The check after the loop lets a condition met in
        // the last round pass.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            Host.settle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The device the stand-in's devices server recorded under the token, once it holds the text (at most 10 s). */
    static String device(VallenorServer server, String token, String text) throws Exception {
        String device = null;
        // The device may be recorded before it holds the expected text, so polling continues until
        // it does: 100 tries 100 ms apart, about 10 s.
        for (int i = 0; i < 100 && (device == null || !device.contains(text)); i++) {
            Thread.sleep(100);
            // The devices server is reached as a path under the local server's URL.
            device = get(server.url() + "/api.service.example/devices/" + token);
        }
        assertNotNull("no device " + token, device);
        assertTrue(device, device.contains(text));
        return device;
    }

    static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Anything but 200 returns null, which device() treats as not recorded yet.
        if (connection.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Hands the message to the service on a worker thread, as Firebase does. */
    private void receive(String from, Map<String, String> data) throws Exception {
        // setupService creates the service and runs its onCreate before a message is handed over.
        FCMessagesListenerService service = Robolectric.setupService(FCMessagesListenerService.class);
        // onMessageReceived runs off the main thread, like Firebase delivers it. waitFor settles
        // the main looper while the thread runs, so work the service posts there gets done.
        Thread firebase = new Thread(() -> service.onMessageReceived(new RemoteMessage(from, data)));
        firebase.start();
        waitFor(() -> !firebase.isAlive());
    }

    /** The first notification posted on the channel, once there is one (at most 20 s). */
    private Notification posted(String channel) throws InterruptedException {
        waitFor(() -> notifications().stream().anyMatch(n -> channel.equals(n.getChannelId())));
        // Takes the first matching notification in the order the shadow lists them.
        return notifications().stream().filter(n -> channel.equals(n.getChannelId())).findFirst().get();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void alertPushPostsAlertAndCountsItOnTheBadgeAndItsTapOpensTheInbox() throws Exception {
        // The home church is set to CHURCH before the push, and the badge is read for that church.
        app.getSettings().edit().putString("HOME_CHURCH_ID", CHURCH).commit();
        receive("sender", Map.of("alert", "Picnic moved indoors", "church_id", CHURCH, "alert_id", "a1"));

        Notification alert = posted("alerts");
        assertEquals(CHURCH_NAME, alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Picnic moved indoors", alert.extras.getString(Notification.EXTRA_TEXT));
        // One alert received gives a badge count of 1.
        assertEquals(1, app.getBadgetCount(CHURCH));

        // The PendingIntent's saved intent is the one a tap would launch; open() starts
        // ChurchActivity with it.
        Intent tap = shadowOf(alert.contentIntent).getSavedIntent();
        try (ActivityController<ChurchActivity> screen = open(tap)) {
            assertTrue(screen.get().getCurrentArea() instanceof AlertsArea);
        }
    }

    @Test
    public void eachAlertNotificationsTapOpensItsOwnAlert() throws Exception {
        receive("sender", Map.of("alert", "Snow update", "church_id", "42", "alert_id", "alert-snow"));
        receive("sender", Map.of("alert", "We are live", "church_id", "42", "alert_id", "alert-livestream"));
        // Both alerts must be posted first. The first is then picked by its text, not by its
        // position in the list.
        waitFor(() -> notifications().size() == 2);
        Notification first = notifications().stream()
                .filter(n -> "Snow update".equals(n.extras.getString(Notification.EXTRA_TEXT))).findFirst().get();

        try (ActivityController<ChurchActivity> screen = open(shadowOf(first.contentIntent).getSavedIntent())) {
            // The alert detail fragment is placed after the church loads, so its presence in
            // content_frame is polled.
            waitFor(() -> screen.get().getSupportFragmentManager().findFragmentById(R.id.content_frame)
                    instanceof AlertDetailFragment);
            AlertDetailFragment alert = (AlertDetailFragment) screen.get().getSupportFragmentManager()
                    .findFragmentById(R.id.content_frame);
            // The selected alert is set once its data has loaded, so it is polled before its id is
            // compared.
            waitFor(() -> alert.getSelectedItem() != null);
            assertEquals("alert-snow", alert.getSelectedItem().getId());
        }
    }

    @Test
    public void chatPushPostsChatNotificationWhoseTapOpensTheChat() throws Exception {
        // The chat push arrives while the church screen for CHURCH is open.
        try (ActivityController<ChurchActivity> screen = open(church(app, CHURCH))) {
            receive("sender", Map.of("type", "new_message", "chat_id", "c1", "title", "Youth chat", "body", "See you tonight"));

            Notification chat = posted("chats");
            assertEquals("Youth chat", chat.extras.getString(Notification.EXTRA_TITLE));
            Intent tap = shadowOf(chat.contentIntent).getSavedIntent();
            // The tap targets ChatsActivity directly, carrying the chat id and the church id as
            // extras.
            assertEquals(ChatsActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals("c1", tap.getStringExtra(LibApplication.XTRA_ENTRY_ID));
            assertEquals(CHURCH, tap.getStringExtra(LibApplication.XTRA_CHURCH_ID));
        }
    }

    @Test
    public void joinRequestPushPostsGroupsNotificationWhoseTapOpensTheGroupsPendingRequests() throws Exception {
        try (ActivityController<ChurchActivity> screen = open(church(app, CHURCH))) {
            // The message carries only a group id. The title comes from a string resource and the
            // group id travels on the tap intent.
            receive("sender", Map.of("type", "group-join-request", "group_id", "g7"));
            Notification request = posted("groups");
            assertEquals(app.getString(R.string.peoplegroups_pendingrequest_notification_title),
                    request.extras.getString(Notification.EXTRA_TITLE));
            Intent tap = shadowOf(request.contentIntent).getSavedIntent();
            assertEquals(ChurchActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals("g7", tap.getStringExtra("com.vallenor.peoplegroups.pendingrequests.GROUP_ID"));
            try (ActivityController<ChurchActivity> tapped = open(tap)) {
                // Runs pending fragment transactions, so the pending-requests fragment is added
                // before it is looked up by tag.
                tapped.get().getSupportFragmentManager().executePendingTransactions();
                assertEquals("g7", tapped.get().getSupportFragmentManager().findFragmentByTag("PendingRequestsFragment")
                        .requireArguments().getString(LibApplication.XTRA_ENTRY_ID));
            }
        }
    }

    @Test
    public void topicMessagesReachNoHandler() throws Exception {
        // A sender under /topics/ gets no handling: no notification is posted and the home
        // church's badge stays 0.
        receive("/topics/news", Map.of("alert", "For everyone"));

        assertTrue(notifications().isEmpty());
        assertEquals(0, app.getBadgetCount(app.getHomeChurchId()));
    }

    @Test
    public void newTokenRegistersTheDeviceWithTheDevicesServer() throws Exception {
        // onNewToken is called directly. The registration reaches the devices server
        // asynchronously, so device() polls for it.
        Robolectric.setupService(FCMessagesListenerService.class).onNewToken("token-1");

        // The recorded device must show register as its last action; package name and push flag
        // are checked after.
        String device = device(server, "token-1", "<lastAction>register</lastAction>");
        assertTrue(device, device.contains("<packageName>" + app.getPackageName() + "</packageName>"));
        assertTrue(device, device.contains("<pushEnabled>true</pushEnabled>"));
    }
}
