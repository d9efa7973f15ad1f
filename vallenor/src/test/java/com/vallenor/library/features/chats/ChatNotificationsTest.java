/*
 * Checks that chat pushes handed to FCMessagesListenerService post notifications on the chats
 * channel, that a ChatSettings row for the chat silences new_message pushes, and that a mention
 * still posts. setUp opens ChurchActivity with a forgotten church and settles until the church
 * loads, since the settings row needs its id; tearDown deletes all chat settings, destroys the
 * activity and stops the server. receive delivers each push on its own thread and then runs the
 * main looper, and chatNotifications reads back only the chats channel's notification texts.
 */
package com.vallenor.library.features.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;


import com.google.firebase.messaging.RemoteMessage;
import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Host;
import com.vallenor.library.LibApplication;
import com.vallenor.library.features.common.chats.db.ChatSettings;
import com.vallenor.library.notifications.FCMessagesListenerService;
import com.vallenor.library.util.NotificationUtils;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.vallenor.VallenorServer;

/** Chat pushes (C14): each posts a notification on the chats channel, unless the chat is muted in its settings. */
@RunWith(RobolectricTestRunner.class)
public class ChatNotificationsTest {
    /**
     * The chat id sent in each push and stored in the settings row.
     */
    private static final String CHAT = "g-young-adults";

    private VallenorServer server;
    private LibApplication app;
    private ActivityController<ChurchActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        app = (LibApplication) RuntimeEnvironment.getApplication();
        Host.forgetChurch();
        screen = Robolectric.buildActivity(ChurchActivity.class).setup();
        // Up to 100 settle rounds until the church is loaded.
        for (int i = 0; i < 100 && screen.get().getChurch() == null; i++) Host.settle();
    }

    @After
    public void tearDown() throws Exception {
        // Chat settings are deleted on a worker thread, so a mute from one test does not carry
        // into the next.
        onWorker(() -> app.getDatabase().chatSettingsDao().deleteAll());
        screen.pause().stop().destroy();
        Host.stop(server);
    }

    @Test
    public void muteStopsTheChatsNotificationsButLetsAllowedMentionsThrough() throws Exception {
        receive("new_message", "Pizza is here!");
        assertEquals(List.of("Pizza is here!"), chatNotifications());

        // Clears the first notification, so the next checks see only what later pushes post.
        notifications().cancelAll();
        // Inserting this ChatSettings row for CHAT is what mutes it for the rest of the test.
        onWorker(() -> app.getDatabase().chatSettingsDao().insertAll(new ChatSettings("groups", CHAT, "org-42",
                screen.get().getChurch().getId(), 8, ZonedDateTime.now().plusHours(8), true)));
        receive("new_message", "Anyone still coming?");
        assertEquals(List.of(), chatNotifications());
        receive("mention", "@Anna can you bring plates?");
        assertEquals(List.of("@Anna can you bring plates?"), chatNotifications());
    }

    /** Hands a chat push to the service on a worker thread, as Firebase does. */
    private void receive(String type, String body) throws Exception {
        // A fresh service instance for each push, set up through Robolectric.
        FCMessagesListenerService service = Robolectric.setupService(FCMessagesListenerService.class);
        Thread firebase = new Thread(() -> service.onMessageReceived(new RemoteMessage("sender",
                Map.of("type", type, "chat_id", CHAT, "client", "groups", "title", "Young Adults", "body", body))));
        firebase.start();
        // Waits at most 10 seconds for the push's thread, then runs the main looper for 200 ms so
        // work the service posted there finishes before notifications are read.
        firebase.join(10_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private List<String> chatNotifications() {
        // Keeps only notifications on CHATS_CHANNEL and maps each to its EXTRA_TEXT; a missing
        // text reads as "null".
        return shadowOf(notifications()).getAllNotifications().stream()
                .filter(n -> NotificationUtils.CHATS_CHANNEL.equals(n.getChannelId()))
                .map(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))
                .collect(Collectors.toList());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void onWorker(Runnable work) throws Exception {
        // get() blocks until the work finishes and rethrows its failure, wrapped.
        Executors.newSingleThreadExecutor().submit(work).get();
    }
}
