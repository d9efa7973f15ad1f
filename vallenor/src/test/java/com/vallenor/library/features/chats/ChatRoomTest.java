/*
 * Runs a chat between the app's signed-in member, in a ChatsActivity opened straight on the Young
 * Adults chat, and a second member driven by ChatMember over HTTP and Pusher. setUp opens the home
 * activity, signs in, opens the room and waits until the seeded messages show, the room is
 * authorized, its read mark is set and settled() holds; only then does the other member sign in
 * and subscribe. Each test makes one side act and waits with waitUntil or ChatMember.next for the
 * other side to see it, reading state from the room's view model and the laid-out rows of its
 * RecyclerView. The Gallery provider and pick() stand in for the phone's MediaStore when a picture
 * or video is attached.
 */
package com.vallenor.library.features.chats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.pusher.client.channel.PusherEvent;
import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Host;
import com.vallenor.library.R;
import com.vallenor.library.features.common.chats.AbstractChatMessageListFragment;
import com.vallenor.library.features.common.chats.AbstractChatRoomViewModel;
import com.vallenor.library.features.common.chats.ChatsActivity;
import com.vallenor.library.features.common.chats.media.ChatExoPlayerFragment;
import com.vallenor.library.features.common.chats.media.ChatImageViewerActivity;
import com.vallenor.library.features.common.chats.media.ChatVideoPlayerActivity;
import com.vallenor.library.features.common.mediapicker.MediaItem;
import com.vallenor.library.features.common.mediapicker.MediaPickerActivity;
import com.vallenor.library.features.thub.ThubSignIn;
import com.vallenor.library.model.Chat;
import com.vallenor.library.model.ChatMessage;
import com.vallenor.library.model.ChatMessageReaction;
import com.vallenor.library.util.NetworkState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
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

import stubs.vallenor.VallenorServer;

/**
 * Two members in the Young Adults chat of the sample church: Anna in the app's chat room (C2–C11), Ben on another
 * phone (ChatMember); what one does reaches the other through the chat service and Pusher stand-ins. Every step waits
 * for what it needs (Ben's subscription, the room's channel, the room's requests done), not for a time.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
    private static final String CHAT = "g-young-adults";
    /**
     * Must match the channel the room subscribes, or the other member hears nothing the room
     * sends.
     */
    private static final String CHANNEL = "private-groups-chat-" + CHAT;
    /**
     * User ids matched against the user_id fields in Pusher event data.
     */
    private static final String ANNA = "people-1001";
    private static final String BEN = "people-1002";

    private VallenorServer server;
    private ActivityController<ChurchActivity> home;
    private ActivityController<ChatsActivity> room;
    private ChatMember ben;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        Host.forgetChurch();
        home = Robolectric.buildActivity(ChurchActivity.class).setup();
        // The church id is needed for the room's intent below.
        waitUntil("the church loads", () -> home.get().getChurch() != null);
        // Signs in before the room opens, so the room acts as this member.
        ThubSignIn.signIn(ThubSignIn.ANNA, ThubSignIn.ANNA_PASSWORD, home.get());
        // Church id, area id chats and entry id CHAT open the room directly on the chat.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatsActivity.class)
                .putExtra("com.vallenor.XTRA_CHURCH_ID", home.get().getChurch().getId())
                .putExtra("com.vallenor.XTRA_AREA_ID", "chats")
                .putExtra("com.vallenor.XTRA_ENTRY_ID", CHAT);
        room = Robolectric.buildActivity(ChatsActivity.class, intent).setup();
        // the seeded messages are there, the room listens to its channel, and its read mark (the seeded messages of
        // the others were unread) has reached the service
        waitUntil("the room opens, subscribed and read", () -> texts().contains("I'll bring the drinks!")
                && chat() != null && Boolean.TRUE.equals(chat().isAuthorized()) && chat().getLastReadMessageReadAt() != null
                && settled());
        // The other member joins only after the room has settled; listen returns once subscribed,
        // so later events from the room are not missed.
        ben = ChatMember.signIn(server, ThubSignIn.BEN, ThubSignIn.BEN_PASSWORD);
        ben.listen(CHANNEL);
    }

    @After
    public void tearDown() {
        // Each part is checked for null, because setUp can fail before creating it; the member is
        // closed before the activities are destroyed and the server is stopped last.
        if (ben != null) ben.close();
        if (room != null) room.pause().stop().destroy();
        if (home != null) home.pause().stop().destroy();
        ThubSignIn.signOut();
        Host.stop(server);
    }

    @Test
    public void aMessageOfOneMemberAppearsForTheOther() throws Exception {
        ben.send(CHAT, "See you at half past seven!");
        // shown in the open room, which marks it read
        waitUntil("Ben's message shows and is read", () -> texts().contains("See you at half past seven!")
                && message("See you at half past seven!") != null
                && message("See you at half past seven!").getCreatedAt().equals(chat().getLastReadMessageReadAt())
                && settled());
        // After the read mark reaches the newest message, the chat counts no unread messages.
        assertEquals(0, chat().getUnreadMessagesCount());

        // and Anna's answer, typed and sent in the room, reaches Ben
        input().setText("Great, thanks Ben");
        // Sending from the room's own input and button, as a user does.
        room.get().findViewById(R.id.send_button).performClick();
        // Matches by the app member's user_id, so events from the other member's own messages are
        // skipped.
        PusherEvent sent = ben.next("new_message", "\"user_id\":\"" + ANNA + "\"");
        assertEquals("Great, thanks Ben", ChatMember.field(sent.getData(), "text_message"));
        waitUntil("Anna's message shows", () -> texts().contains("Great, thanks Ben"));
    }

    @Test
    public void twoMessagesArrivingBackToBackAreBothKept() throws Exception {
        // Two sends back to back, both answered by the service before the room's main looper runs.
        ben.send(CHAT, "Doors open at seven.");
        ben.send(CHAT, "Bring a friend!");
        // both reach the room from its Pusher thread before the main looper runs
        AbstractChatRoomViewModel model = fragment().getChatViewModel();
        // Polls the view model for up to 400 × 50 ms = 20 s without running the main looper, so
        // both messages arrive from the Pusher thread first; only then does waitUntil run the
        // looper.
        for (int i = 0; i < 400; i++) {
            ChatMessage last = model.getChat(CHAT).getLastMessage();
            if (last != null && "Bring a friend!".equals(last.getText())) break;
            Thread.sleep(50);
        }
        waitUntil("the second message is in the room", () -> message("Bring a friend!") != null);
        // Fails if the second message displaced the first.
        assertTrue("the first message is kept", message("Doors open at seven.") != null);
    }

    @Test
    public void theMessagesShowAgainWhenTheRoomsViewIsRecreated() throws Exception {
        Fragment shown = fragment();
        // Detach and attach with commitNow destroy and recreate the same fragment's view, which
        // must then show the messages again.
        room.get().getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
        room.get().getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        waitUntil("the messages show again", () -> texts().contains("I'll bring the drinks!"));
    }

    @Test
    public void aReactionAndADeletionReachTheOtherMember() throws Exception {
        // The message id is kept to match the reaction event and to delete the message.
        String id = ben.send(CHAT, "Who brings the guitar?");
        // Waits until the message is read and settled, so the reaction is not mixed with the read
        // request.
        waitUntil("Ben's message shows and is read", () -> message("Who brings the guitar?") != null
                && message("Who brings the guitar?").getCreatedAt().equals(chat().getLastReadMessageReadAt()) && settled());
        // the row's emoji button opens the popup; its 🙏 reacts
        row("Who brings the guitar?").findViewById(R.id.new_emoji_button)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // emoji6 is the popup's button that the existing comment says reacts with 🙏.
        room.get().findViewById(R.id.emoji6).performClick();
        PusherEvent reaction = ben.next("message_reaction");
        // The reaction event carries the message's id, and its data lists the app member among the
        // reaction's users.
        assertEquals(id, ChatMember.field(reaction.getData(), "id"));
        assertTrue(reaction.getData().contains("\"emoji\":\"🙏\",\"user_ids\":[\"" + ANNA + "\"]"));
        // The reaction must also be in the room's model before the deletion starts.
        waitUntil("the reaction shows", () -> reacted(message("Who brings the guitar?"), "🙏") && settled());

        // The deletion goes through the chat service, which tells the room over Pusher.
        ben.delete(CHAT, id);
        // Waits for both the model and the list to drop the message.
        waitUntil("the message goes", () -> message("Who brings the guitar?") == null
                && !texts().contains("Who brings the guitar?"));
        assertFalse(texts().contains("Who brings the guitar?"));
    }

    @Test
    public void typingShowsToTheOtherMember() throws Exception {
        // A client event sent straight over the channel; the room shows it in typing_message.
        ben.typing(CHAT, BEN, true);
        TextView typing = room.get().findViewById(R.id.typing_message);
        waitUntil("Ben's typing shows", () -> typing.getVisibility() == View.VISIBLE);
        assertEquals("Ben Okafor is typing...", typing.getText().toString());
        ben.typing(CHAT, BEN, false);
        // Stopping the typing hides the label as GONE, not INVISIBLE.
        waitUntil("Ben's typing goes", () -> typing.getVisibility() == View.GONE);

        input().setText("Hel");
        // Typing text into the input alone makes the room send a client-typing_activity event.
        PusherEvent event = ben.next("client-typing_activity");
        assertEquals(ANNA, ChatMember.field(event.getData(), "user_id"));
        assertTrue(event.getData().contains("\"startedTyping\":true"));
    }

    @Test
    public void aPictureMessageIsUploadedOpensInTheViewerAndDownloads() throws Exception {
        // a picture of the phone's gallery, picked through the attach button and the media picker
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pizza.jpg");
        // A 40 × 30 bitmap written as JPEG at quality 90 into the cache directory.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Gallery id 7 under the images URI is mapped to that file.
        pick(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7), picture);

        input().setText("Last Friday");
        room.get().findViewById(R.id.send_button).performClick();
        PusherEvent sent = ben.next("new_message");
        // The uploaded file's URL as the service reports it in the event.
        String url = ChatMember.field(sent.getData(), "url");
        assertTrue(url, url.startsWith("https://chat.service.example/v1/media/"));
        assertEquals("image/jpeg", ChatMember.field(sent.getData(), "type"));
        waitUntil("the picture shows in the room", () -> media("Last Friday") != null);

        // the picture in the room opens in the image viewer, whose download button saves it in Downloads
        media("Last Friday").performClick();
        // Tapping the picture starts ChatImageViewerActivity with the URL as an extra.
        Intent viewer = shadowOf(room.get()).getNextStartedActivity();
        assertEquals(ChatImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(url, viewer.getStringExtra("com.vallenor.library.ImageViewerActivity.XTRA_IMAGE_URL"));
        ActivityController<ChatImageViewerActivity> image = Robolectric.buildActivity(ChatImageViewerActivity.class, viewer).setup();
        image.get().findViewById(R.id.downloadButton).performClick();
        // The saved file is named after the URL's last path segment, in the public Downloads
        // directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                url.substring(url.lastIndexOf('/') + 1));
        // Waits until the sizes match, then compares every byte with the picked file.
        waitUntil("the picture is downloaded", () -> saved.length() == picture.length());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(saved.toPath()));
        // The viewer activity is built by the test, so the test destroys it.
        image.pause().stop().destroy();
    }

    @Test
    public void aVideoMessageOpensInTheChatVideoPlayer() throws Exception {
        String video = "https://media.church.example/video/choir.mp4";
        // A video message sent by the other member, with a URL of the test's choice.
        ben.sendMedia(CHAT, "The choir on Sunday", video, "video/mp4");
        waitUntil("the video shows in the room", () -> media("The choir on Sunday") != null);
        media("The choir on Sunday").performClick();
        Intent intent = shadowOf(room.get()).getNextStartedActivity();
        assertEquals(ChatVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());

        // the player plays that address
        ActivityController<ChatVideoPlayerActivity> player = Robolectric.buildActivity(ChatVideoPlayerActivity.class, intent).setup();
        // The player shows a ChatExoPlayerFragment in chat_video_content, whose VIDEO_URL argument
        // is the sent address.
        Fragment playing = player.get().getSupportFragmentManager().findFragmentById(R.id.chat_video_content);
        assertTrue(playing instanceof ChatExoPlayerFragment);
        assertEquals(video, playing.requireArguments().getString("ExoPlayerFragment.VIDEO_URL"));
        player.pause().stop().destroy();
    }

    @Test
    public void aMessageThatCantBeSentGoesBackIntoTheInput() throws Exception {
        // the chat service can't be reached: the drafted message is put back for another try
        server.stop();
        // The server is stopped first, so the send fails.
        input().setText("Are we still on?");
        room.get().findViewById(R.id.send_button).performClick();
        // The draft must return and the send button must be enabled again, ready for another try.
        waitUntil("the draft comes back", () -> "Are we still on?".equals(input().getText().toString())
                && room.get().findViewById(R.id.send_button).isEnabled());
        // The failed message stays out of the room's message list.
        assertTrue(message("Are we still on?") == null);
    }

    @Test
    public void theChatsListShowsTheReadMarkAndFindsMessages() throws Exception {
        // the room read the chat (setUp): the chats list shows no unread mark for it
        home.get().selectArea("chats");
        // Selecting the chats area in the home activity shows the chats list.
        waitUntil("the chats list shows the chat", () -> chatRow("Young Adults") != null);
        // INVISIBLE unread mark: setUp already read the chat.
        assertEquals(View.INVISIBLE, chatRow("Young Adults").findViewById(R.id.unreadMessages).getVisibility());

        // a search lists the messages that hold the text, under their chat
        ((TextView) home.get().findViewById(R.id.searchInput)).setText("pizza");
        // The search results are grouped under the chat's row, so the message text is looked for
        // inside that row.
        waitUntil("the search finds the message", () -> chatRow("Young Adults") != null
                && texts(chatRow("Young Adults")).contains("Pizza night is on for Friday, 7:30 at the church hall."));
    }

    @Test
    public void aPickedVideoGoesThroughTheTranscoderAndIsUploaded() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "choir.mp4");
        // The clip is copied from the test resources into the cache directory.
        try (InputStream in = getClass().getResourceAsStream("/vallenor/media.church.example/video/choir.mp4")) {
            Files.copy(in, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Gallery id 8 under the videos URI; its path contains /video/, so Gallery reports it as
        // video/mp4.
        pick(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 8), video);
        // The picker reports the item as a video, which is the case that goes through the
        // Transcoder.
        assertEquals(MediaItem.MediaType.VIDEO, fragment().getMediaPicked().getValue().getMediaType());
        input().setText("The choir");
        room.get().findViewById(R.id.send_button).performClick();

        // the Transcoder runs first; here the platform's extractor shows it no tracks, so it finds nothing to
        // transcode (as for a small silent H.264 clip on a phone) and writes no output: the picked file is uploaded
        PusherEvent sent = ben.next("new_message");
        assertEquals("The choir", ChatMember.field(sent.getData(), "text_message"));
        assertEquals("video/mp4", ChatMember.field(sent.getData(), "type"));
        String url = ChatMember.field(sent.getData(), "url");
        // The https URL is mapped onto the server by dropping the scheme and prefixing
        // server.url(); equal bytes show the picked file was uploaded unchanged.
        try (InputStream in = new URL(server.url() + "/" + url.substring("https://".length())).openStream()) {
            assertArrayEquals(Files.readAllBytes(video.toPath()), in.readAllBytes());
        }
    }

    /**
     * The attach button, the media picker and the phone's gallery: the gallery (MediaStore's picker, asked for
     * its images and videos) answers with {@code item}, stored in {@code file}; the room has it picked.
     */
    private void pick(Uri item, File file) throws InterruptedException {
        // Registered before the provider is set up; the map is static, so the provider instance
        // Robolectric creates reads the same entries.
        Gallery.files.put(item, file);
        // Installs Gallery under MediaStore's authority, so MediaStore URIs resolve to it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        room.get().findViewById(R.id.attach_button).performClick();
        // The attach button starts the media picker for a result.
        ShadowActivity.IntentForResult pick = shadowOf(room.get()).getNextStartedActivityForResult();
        // The picker is built from the very intent the room started.
        ActivityController<MediaPickerActivity> picker = Robolectric.buildActivity(MediaPickerActivity.class, pick.intent).setup();
        // The picker, in turn, asks the gallery for images or videos.
        Intent gallery = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        assertEquals("image/* video/*", gallery.getType());
        // The gallery's answer is fed back to the picker, which must then finish.
        shadowOf(picker.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(item));
        assertTrue(picker.get().isFinishing());
        // The picker's result code and intent are handed to the room as the answer to its request.
        shadowOf(room.get()).receiveResult(pick.intent, shadowOf(picker.get()).getResultCode(),
                shadowOf(picker.get()).getResultIntent());
        picker.destroy();
        // The room has taken the item once its picked-media LiveData holds a value.
        waitUntil("the item is picked", () -> fragment().getMediaPicked().getValue() != null);
    }

    /** The phone's MediaStore: its pictures and videos with the files they are stored in (the DATA column). */
    public static class Gallery extends ContentProvider {
        /**
         * URI to file; entries stay for the rest of the test run, since the map is never cleared.
         */
        static final Map<Uri, File> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // One DATA column holding the file's path; a URI not put into files leads to a
            // NullPointerException here.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {files.get(uri).getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // A path containing /video/ is reported as video/mp4, any other as image/jpeg.
            return uri.getPath().contains("/video/") ? "video/mp4" : "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null and delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private AbstractChatMessageListFragment<?, ?> fragment() {
        // The room's message list fragment; null until it is added to chats_content.
        return (AbstractChatMessageListFragment<?, ?>) room.get().getSupportFragmentManager().findFragmentById(R.id.chats_content);
    }

    private Chat chat() {
        return fragment() == null ? null : fragment().getChat();
    }

    /** No request of the room is running and the main looper has nothing left to do. */
    private boolean settled() {
        // Not settled while the fragment or its model is missing or the main looper still has
        // tasks queued.
        AbstractChatRoomViewModel model = fragment() == null ? null : fragment().get_chatViewModel();
        if (model == null || !shadowOf(Looper.getMainLooper()).isIdle()) return false;
        try {
            // The private messageNetworkStatus LiveData is read by reflection; renaming the field
            // makes settled() fail with an AssertionError.
            Field field = AbstractChatRoomViewModel.class.getDeclaredField("messageNetworkStatus");
            field.setAccessible(true);
            Object sending = ((LiveData<?>) field.get(model)).getValue();
            // Settled only when the room's load has succeeded and no send is running.
            return model.getNetworkStatus().getValue() == NetworkState.Status.SUCCESS && sending != NetworkState.Status.RUNNING;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean reacted(ChatMessage message, String emoji) {
        if (message == null) return false;
        // True if any reaction on the message has that emoji.
        for (ChatMessageReaction reaction : message.getReactions()) {
            if (emoji.equals(reaction.getEmoji())) return true;
        }
        return false;
    }

    /** The row of the room's list that shows that text. */
    private View row(String text) {
        // Only rows currently laid out are searched, so a row scrolled out of view is not found.
        RecyclerView list = room.get().findViewById(R.id.messages);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** The picture of the message with that text, as the room's list shows it. */
    private View media(String text) {
        RecyclerView list = room.get().findViewById(R.id.messages);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View media = row.findViewById(R.id.media);
            // The row must hold the text and a visible media view; a row whose media view is
            // hidden does not count.
            if (texts(row).contains(text) && media != null && media.getVisibility() == View.VISIBLE) return media;
        }
        return null;
    }

    /** The row of the chats list (in the home activity) with that chat name. */
    private View chatRow(String name) {
        RecyclerView list = home.get().findViewById(R.id.chats_list);
        // The list is absent until the chats area is shown.
        if (list == null) return null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.chat_name);
            // contentEquals compares the name with the title's CharSequence without converting it
            // to a String.
            if (title != null && name.contentEquals(title.getText())) return row;
        }
        return null;
    }

    private TextView input() {
        return room.get().findViewById(R.id.text_input);
    }

    private ChatMessage message(String text) {
        if (fragment() == null || fragment().get_chatViewModel() == null) return null;
        // The room's messages as its view model currently holds them; null before the first load.
        java.util.List<ChatMessage> messages = fragment().getChatViewModel().getMessages().getValue();
        if (messages == null) return null;
        for (ChatMessage m : messages) {
            if (text.equals(m.getText())) return m;
        }
        return null;
    }

    /** The texts of the room's messages as the list shows them. */
    private String texts() {
        // Returns empty text while the room or its list is missing.
        RecyclerView list = room == null ? null : room.get().findViewById(R.id.messages);
        return list == null ? "" : texts(list);
    }

    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // Depth-first, each TextView's text followed by a newline, in the order the views are
        // nested.
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** Runs the main looper (bounded steps) until {@code done} holds; fails after 20 seconds. */
    private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // Runs the main looper for 100 ms before each check, so the first check already sees
            // queued work done.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            // The deadline is checked only after a failed check, so a condition met on the last
            // round still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            // The short sleep lets other threads, such as Pusher's and the network's, make
            // progress between rounds.
            Thread.sleep(20);
        }
    }
}
