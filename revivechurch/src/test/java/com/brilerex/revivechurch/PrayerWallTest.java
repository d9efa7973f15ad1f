/*
 * Exercises the prayer wall against the stub server and a local DynamoDB that Host starts, with a
 * DynamoDBMapper from Variables used to seed and read items directly. Each test sets the device's
 * ANDROID_ID, launches the activity, runs PrayerAdminService, broadcasts "SHOW_PRAYER_WALL" and
 * settles. The wall's adapter puts a header row with the reload and create buttons at position 0
 * and a footer at the end, so data row n sits at adapter position n + 1: names skips both ends and
 * tapRow adds one. Every item lives under hash key "11" with its range as the key used by stored.
 * Tests cover paging, a failed reload, posting, praying, flagging and deleting by owner, moderator
 * or banned device, and the replies screen with its five parallel reply lists.
 */
package com.brilerex.revivechurch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBSaveExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.QueryResultPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.revivechurch.ReviveChurchServer;

/** The prayer wall (jobs J29-J36) against DynamoDB Local, seeded with PrayerWallReviveChurch.json (ranges 1000-1011). */
@RunWith(RobolectricTestRunner.class)
public class PrayerWallTest {
    /**
     * Written as ANDROID_ID before launch; the roles the app gives MODERATOR and BANNED are
     * asserted after PrayerAdminService runs.
     */
    private static final String ME = "d0d0d0d0d0d0d0d0";
    private static final String MODERATOR = "a1b2c3d4e5f60718"; // in the moderation sheet
    private static final String BANNED = "0f1e2d3c4b5a6978";

    private ReviveChurchServer server;
    private AutoCloseable dynamoDb;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DynamoDBMapper db;

    @Before
    public void startServers() throws Exception {
        server = Host.server();
        dynamoDb = Host.dynamoDb();
        db = new DynamoDBMapper(Variables.dynamoDb(null));
        // The wall keeps its results, device id, role flags and paging flags in MainActivity
        // statics, so they are reset before every test.
        MainActivity.prayerResults = null;
        MainActivity.devicePrayerID = "";
        MainActivity.bannedPrayerDevice = false;
        MainActivity.moderatorPrayerDevice = false;
        MainActivity.loadedAllPrayers = false;
        MainActivity.loadingPrayers = false;
    }

    @After
    public void close() throws Exception {
        // controller is only set by openWall, so it is still null if a test failed before reaching
        // it.
        if (controller != null) {
            controller.close();
        }
        dynamoDb.close();
        server.stop();
    }

    /** Starts the app on a device with this ANDROID_ID, runs the moderation sheet's service, opens the wall. */
    private void openWall(String device) throws Exception {
        // The ID is written before setup so the activity reads this device's ID at launch.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Robolectric.buildService(PrayerAdminService.class).create().startCommand(0, 1);
        activity.sendBroadcast(new Intent("SHOW_PRAYER_WALL"));
        Host.settle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.replaceThisSilly);
    }

    private ListView list() {
        return MainActivity.prayerFragment.getView().findViewById(android.R.id.list);
    }

    /** The names of the rows the wall shows. */
    private List<String> names() {
        ListView list = list();
        List<String> names = new ArrayList<>();
        // Starting at 1 and stopping one short of the count skips the header and the footer; 12
        // adapter items give 10 names.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            names.add(((PrayerWall) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Taps the view with this id in the wall's row at position. */
    private void tapRow(int position, int id) throws Exception {
        ListView list = list();
        // position + 1 steps over the header row; a null convertView makes the adapter build a
        // fresh row bound to the current data.
        View row = list.getAdapter().getView(position + 1, null, list);
        (id == 0 ? row : row.findViewById(id)).performClick();
        Host.settle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String dialogTitle() {
        return shadowOf(dialog()).getTitle().toString();
    }

    private static void confirm() throws Exception {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    private PrayerWall stored(long milli) {
        // Returns null when the item does not exist, which the delete tests rely on.
        return db.load(PrayerWall.class, "11", milli);
    }

    /**
     * Rewrites a seeded item's creator and flag list in place; passing null for flags clears them.
     */
    private void store(long milli, String creator, List<String> flags) {
        PrayerWall post = stored(milli);
        post.setCreatorID(creator);
        post.setWarningIDArray(flags);
        db.save(post);
    }

    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wallShowsFirstPageLoadsMoreAndReloads() throws Exception {
        openWall(ME);
        assertSame(MainActivity.prayerFragment, shown());
        assertEquals(Arrays.asList("Maria", "Daniel", "Anonymous", "Kevin", "Linda", "James", "Sarah", "Tom", "Grace",
                "Anonymous"), names());
        // Adapter position 10 is the last row of the first page of ten, and binding it asks for
        // the next page.
        list().getAdapter().getView(10, null, list()); // binding the last row asks for the next page
        Host.settle();
        assertEquals(12, names().size());
        assertEquals("Peter", names().get(11));
        assertEquals("Loaded All Prayers", MainActivity.prayerFragment.footerText.getText().toString());

        // The edited item keeps its range 1000 but gets an earlier date and a new name; reload
        // must replace the twelve rows with a fresh first page of ten that shows it first.
        PrayerWall other = stored(1000);
        other.setPrayerDateMilli(999);
        other.setName("Hannah");
        db.save(other);
        list().getAdapter().getView(0, null, list()).findViewById(R.id.reloadPrayersButton).performClick();
        Host.settle();
        assertEquals(10, names().size());
        assertEquals("Hannah", names().get(0));
    }

    @Test
    public void failedReloadKeepsTheShownRowsInStep() throws Exception {
        openWall(ME);
        List<String> shown = names();
        // Every query now fails, so the reload below fails; the wall must clear loadingPrayers,
        // stay visible and keep both the shown rows and prayerResults as they were.
        MainActivity.mapper = new DynamoDBMapper(MainActivity.ddbClient) {
            @Override
            public <T> QueryResultPage<T> queryPage(Class<T> type, DynamoDBQueryExpression<T> expression) {
                throw new AmazonClientException("Unable to execute HTTP request");
            }
        };
        list().getAdapter().getView(0, null, list()).findViewById(R.id.reloadPrayersButton).performClick();
        Host.settle();
        assertFalse(MainActivity.loadingPrayers);
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(shown, names());
        assertEquals(shown, MainActivity.prayerResults.stream().map(PrayerWall::getName).collect(Collectors.toList()));
    }

    @Test
    public void postedRequestGoesAboveTheNewest() throws Exception {
        openWall(ME);
        list().getAdapter().getView(0, null, list()).findViewById(R.id.createPrayerButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View builder = MainActivity.buildingPrayerFragment.getView();
        assertSame(MainActivity.buildingPrayerFragment, shown());
        // The request button picks the type stored as "Request"; each label click then moves the
        // builder on, the second one posting.
        click(builder, R.id.requestButton);
        ((EditText) builder.findViewById(R.id.nameField)).setText("Ann");
        click(builder, R.id.setNameLabel);
        ((EditText) builder.findViewById(R.id.messageField)).setText("Pray for my exams");
        click(builder, R.id.setMessageLabel);
        Host.settle();
        assertSame(MainActivity.prayerFragment, shown());
        assertEquals("Ann", names().get(0));
        // The new post is expected under range 999, just before the lowest seeded range.
        PrayerWall saved = stored(999);
        assertEquals("Pray for my exams", saved.getDetails());
        assertEquals("Request", saved.getPrayerType());
        assertEquals(ME, saved.getCreatorID());
    }

    @Test
    public void prayingAddsThisDeviceOnce() throws Exception {
        openWall(ME);
        // The first tap adds this device to the praying list; the second only shows a dialog, so
        // the list stays at one entry.
        tapRow(0, R.id.prayingButton);
        assertEquals(Arrays.asList(ME), stored(1000).getPrayingIDArray());
        tapRow(0, R.id.prayingButton);
        assertEquals("Already Praying", dialogTitle());
        assertEquals(1, stored(1000).getPrayingIDArray().size());
    }

    @Test
    public void flagsCountAndTheThirdDeletesKeepingTheListInStep() throws Exception {
        // Two other devices have already flagged item 1001, so this device's flag is the third and
        // confirming it deletes the item.
        store(1001, "seed0001", new ArrayList<>(Arrays.asList("x1", "x2")));
        openWall(ME);
        tapRow(0, R.id.warningButton);
        assertEquals("Flag This Prayer Request?", dialogTitle());
        confirm();
        assertEquals(Arrays.asList(ME), stored(1000).getWarningIDArray());
        tapRow(0, R.id.warningButton);
        assertEquals("Already Flagged", dialogTitle());

        tapRow(1, R.id.warningButton);
        confirm();
        assertNull(stored(1001));
        // After the delete, row 1 holds the item that was below, and prayerResults must shrink
        // with the adapter so the tap on row 1 reaches item 1002.
        assertEquals("Anonymous", names().get(1));
        assertEquals(names().size(), MainActivity.prayerResults.size());
        tapRow(1, R.id.prayingButton); // the row now shown there is the one prayed for
        assertEquals(Arrays.asList(ME), stored(1002).getPrayingIDArray());
    }

    @Test
    public void ownPostIsDeletedNotFlagged() throws Exception {
        // Making this device the creator of item 1000 turns the flag button into a delete.
        store(1000, ME, null);
        openWall(ME);
        tapRow(0, R.id.warningButton);
        assertEquals("Delete Your Prayer Request?", dialogTitle());
        confirm();
        assertNull(stored(1000));
        assertEquals("Daniel", names().get(0));
    }

    @Test
    public void moderatorFromTheSheetDeletesAnyPost() throws Exception {
        openWall(MODERATOR);
        assertTrue(MainActivity.moderatorPrayerDevice);
        tapRow(2, R.id.warningButton);
        assertEquals("Delete This Prayer Request?", dialogTitle());
        confirm();
        assertNull(stored(1002));
        // Row 2's item is removed and the rows below close the gap.
        assertEquals(Arrays.asList("Maria", "Daniel", "Kevin"), names().subList(0, 3));
    }

    @Test
    public void bannedDeviceFromTheSheetCannotPostFlagOrReply() throws Exception {
        // For a banned device each action only shows a dialog or does nothing; the check on item
        // 1000 confirms no flag was written.
        openWall(BANNED);
        assertTrue(MainActivity.bannedPrayerDevice);
        list().getAdapter().getView(0, null, list()).findViewById(R.id.createPrayerButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You Cannot Post", dialogTitle());
        tapRow(0, R.id.warningButton);
        assertEquals("You Cannot Flag Posts", dialogTitle());
        tapRow(0, R.id.replyingButton);
        assertSame(MainActivity.prayerFragment, shown());
        assertNull(stored(1000).getWarningIDArray());
    }

    private View replies() {
        return MainActivity.prayerRepliesFragment.getView();
    }

    /** The unnamed button the replies screen lays right after the icon with this id. */
    private View buttonAfter(int icon) {
        // Relies on sibling order: the button must be the very next child of the icon's parent.
        View found = replies().findViewById(icon);
        ViewGroup parent = (ViewGroup) found.getParent();
        return parent.getChildAt(parent.indexOfChild(found) + 1);
    }

    /**
     * Collects the text of every TextView under view, depth-first, into the given list and returns
     * that list.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void repliesScreenShowsThePrayerAndPraysAndFlagsIt() throws Exception {
        openWall(ME);
        // Clicking row 1 as a whole opens the replies screen for item 1001.
        tapRow(1, 0);
        assertSame(MainActivity.prayerRepliesFragment, shown());
        List<String> texts = texts(replies(), new ArrayList<>());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Daniel", "Maria", "Congratulations!")));
        buttonAfter(9101).performClick();
        Host.settle();
        // This device is appended after the two praying ids already seeded on item 1001.
        assertEquals(Arrays.asList("seed0000", "seed0004", ME), stored(1001).getPrayingIDArray());
        buttonAfter(9103).performClick();
        confirm();
        assertEquals(Arrays.asList(ME), stored(1001).getWarningIDArray());
    }

    /** Posts a reply to the wall's row at position through the reply builder: name, Next, message, Post. */
    private void reply(int position, String name, String text) throws Exception {
        tapRow(position, R.id.replyingButton);
        View builder = MainActivity.buildingPrayerReplyFragment.getView();
        assertSame(MainActivity.buildingPrayerReplyFragment, shown());
        ((EditText) builder.findViewById(R.id.nameField)).setText(name);
        click(builder, R.id.setNameLabel);
        ((EditText) builder.findViewById(R.id.messageField)).setText(text);
        // The Post step is sent as a down and up touch at the label's centre through the window
        // rather than with performClick.
        View post = builder.findViewById(R.id.setMessageLabel);
        int[] at = new int[2];
        post.getLocationInWindow(at);
        float x = at[0] + post.getWidth() / 2f;
        float y = at[1] + post.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.settle();
    }

    @Test
    public void replyIsAppendedToTheFiveListsAndShown() throws Exception {
        openWall(ME);
        reply(1, "Ann", "So happy for you");
        assertSame(MainActivity.prayerRepliesFragment, shown());
        PrayerWall saved = stored(1001);
        // Each of the five reply lists grows by one entry at index 1, keeping them the same
        // length.
        assertEquals(Arrays.asList("Congratulations!", "So happy for you"), saved.getRepliesDetails());
        assertEquals(Arrays.asList("Maria", "Ann"), saved.getRepliesName());
        assertEquals(Arrays.asList("seed0000", ME), saved.getRepliesCreatorID());
        assertEquals(Arrays.asList("None", "None"), saved.getRepliesWarningID());
        assertEquals(2, saved.getRepliesDate().size());
        assertTrue(texts(replies(), new ArrayList<>()).contains("So happy for you"));
    }

    /** Adds a reply to the stored item as another device would. */
    private static void replyFromElsewhere(PrayerWall post, String text) {
        // Appends one entry to each of the five reply lists so their indexes stay aligned.
        post.getRepliesDetails().add(text);
        post.getRepliesName().add("Eve");
        post.getRepliesCreatorID().add("other");
        post.getRepliesWarningID().add("None");
        post.getRepliesDate().add("Mar 20");
    }

    @Test
    public void replyFlagsMarkTheReplyAndTheThirdDeletesItFromTheFreshItem() throws Exception {
        PrayerWall post = stored(1001);
        replyFromElsewhere(post, "Thank God");
        // Flags on a reply are stored as space-separated ids in one string, so reply 1 already has
        // two flags besides "None".
        post.getRepliesWarningID().set(1, "None x1 x2");
        db.save(post);
        openWall(ME);
        tapRow(1, 0);
        replies().findViewById(9200).performClick();
        assertEquals("Flag This Reply?", dialogTitle());
        confirm();
        PrayerWall saved = stored(1001);
        // Flagging reply 0 appends this device to that reply's entry only; the post's own flag
        // list stays null.
        assertEquals(Arrays.asList("None " + ME, "None x1 x2"), saved.getRepliesWarningID());
        assertNull(saved.getWarningIDArray());

        // This reply is saved after the screen read the item, so the third flag on reply 1 must
        // delete it from a freshly read item; "Amen" surviving shows the screen's stale copy was
        // not written back.
        replyFromElsewhere(saved, "Amen"); // saved after this screen read the prayer
        PrayerWall.save(saved, null);
        replies().findViewById(9201).performClick();
        confirm();
        assertEquals(Arrays.asList("Congratulations!", "Amen"), stored(1001).getRepliesDetails());
    }

    @Test
    public void repliesStoredWithoutFlagsAreDeletedAndFlaggedOneEntryPerReply() throws Exception {
        PrayerWall post = stored(1001);
        replyFromElsewhere(post, "Thank God");
        replyFromElsewhere(post, "Amen");
        post.getRepliesCreatorID().set(2, ME);
        // Stored with no flag list at all, and reply 2's creator set to this device so its button
        // deletes rather than flags.
        post.setRepliesWarningID(null);
        db.save(post);
        openWall(ME);
        tapRow(1, 0);
        replies().findViewById(9202).performClick();
        assertEquals("Delete Your Reply?", dialogTitle());
        confirm();
        assertEquals(Arrays.asList("Congratulations!", "Thank God"), stored(1001).getRepliesDetails());

        replies().findViewById(9201).performClick();
        assertEquals("Flag This Reply?", dialogTitle());
        confirm();
        // Flagging creates the flag list with one entry per remaining reply: "None" for reply 0
        // and this device's flag on reply 1.
        assertEquals(Arrays.asList("None", "None " + ME), stored(1001).getRepliesWarningID());
    }

    @Test
    public void ownReplyIsDeletedKeepingRepliesSavedMeanwhile() throws Exception {
        openWall(ME);
        reply(0, "Ann", "Praying for her");
        assertEquals(Arrays.asList("Praying for her"), stored(1000).getRepliesDetails());
        PrayerWall elsewhere = stored(1000);
        // Saved after the screen read the item; the delete must keep this reply and the screen
        // must show it afterwards.
        replyFromElsewhere(elsewhere, "Amen"); // saved after this screen read the prayer
        PrayerWall.save(elsewhere, null);
        replies().findViewById(9200).performClick();
        assertEquals("Delete Your Reply?", dialogTitle());
        confirm();
        assertEquals(Arrays.asList("Amen"), stored(1000).getRepliesDetails());
        assertTrue(texts(replies(), new ArrayList<>()).contains("Amen"));
    }

    @Test
    public void replySavedElsewhereBetweenReadAndWriteIsKept() throws Exception {
        openWall(ME);
        MainActivity.mapper = new DynamoDBMapper(MainActivity.ddbClient) {
            // raced makes the foreign reply get written on the first save only; later saves,
            // including any made through this same mapper, pass straight through.
            boolean raced;

            @Override
            public <T> void save(T object, DynamoDBSaveExpression expression, DynamoDBMapperConfig config) {
                if (!raced) {
                    raced = true;
                    PrayerWall elsewhere = stored(1001);
                    replyFromElsewhere(elsewhere, "Amen");
                    PrayerWall.save(elsewhere, null); // as the app saves on another device
                }
                super.save(object, expression, config);
            }
        };
        reply(1, "Ann", "So happy for you");
        // Both replies survive, the one saved in between first, so the app's reply does not
        // overwrite what was written after it read the item.
        assertEquals(Arrays.asList("Congratulations!", "Amen", "So happy for you"), stored(1001).getRepliesDetails());
    }
}
