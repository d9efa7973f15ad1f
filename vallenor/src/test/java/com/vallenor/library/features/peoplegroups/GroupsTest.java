/*
 * Drives the church screen with Robolectric against a local stub server to check the groups area
 * end to end: signing in, listing groups, joining and leaving, handling join requests, editing a
 * group's info, what a non-member may see, and a join-request push arriving while the app is in
 * the foreground. setUp builds a fresh ChurchActivity for each test, and tearDown closes any
 * details activity, signs out and stops the server. The helpers share the screen, details and
 * token fields. signInAndOpenGroups sets token, which get() sends as a bearer header when reading
 * the group back from the server. openDetails sets details, which showInfo, info and members read.
 * Asynchronous work is awaited with waitUntil, which returns quietly on timeout, so the assertions
 * that follow it are what fail a test.
 */
package com.vallenor.library.features.peoplegroups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Host;
import com.vallenor.library.LibApplication;
import com.vallenor.library.PeopleGroupDetailsActivity;
import com.vallenor.library.R;
import com.vallenor.library.area.PeopleGroupsArea;
import com.vallenor.library.features.peoplegroups.pendingrequest.PendingRequestsFragment;
import com.vallenor.library.features.thub.THubManager;
import com.vallenor.library.features.thub.ThubSignIn;
import com.vallenor.library.model.PeopleGroup;
import com.vallenor.library.notifications.FCMessagesListenerService;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubs.vallenor.VallenorServer;

/**
 * The groups area of the sample church 42 as its signed-in users use it, against the stand-in's groups
 * (stubs.vallenor.GroupsPart, apps.service.example/groups.json): Anna leads the private "Prayer Team" (requests from
 * Clara and Daniel waiting), Ben leads the public "Men's Breakfast" (no meeting time set; Moses, who has no last
 * name, left it and asks to join again), Clara is in no group.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    /**
     * Group ids used both in server paths (see group) and as entry ids in the groups area.
     */
    private static final String PRAYER_TEAM = "g-prayer-team";
    private static final String BREAKFAST = "g-mens-breakfast";

    private VallenorServer server;
    private ActivityController<ChurchActivity> screen;
    /**
     * Null until openDetails builds the details activity; tearDown closes it only when set.
     */
    private ActivityController<PeopleGroupDetailsActivity> details;
    /**
     * Bearer token of the signed-in account, set by signInAndOpenGroups; get() would send "Bearer
     * null" before any sign-in.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, which tearDown stops.
        server = Host.server();
        Host.forgetChurch();
        screen = Robolectric.buildActivity(ChurchActivity.class).setup();
        // setup() can return before an area is chosen, so the tests wait until the activity
        // reports a current area.
        waitUntil(() -> screen.get().getCurrentArea() != null);
    }

    @After
    public void tearDown() {
        // Tests that close the details activity themselves also set the field back to null, so it
        // is not closed twice here.
        if (details != null) details.close();
        screen.close();
        ThubSignIn.signOut();
        Host.stop(server);
    }

    @Test
    public void aMemberJoinsAGroupFromTheListSeesItInHisGroupsAndLeavesIt() throws Exception {
        // Every test signs in first; the groups fragment is returned only once its view exists.
        GroupsFragment groups = signInAndOpenGroups(ThubSignIn.CLARA, ThubSignIn.CLARA_PASSWORD);
        ViewPager2 pager = groups.requireView().findViewById(R.id.pager);
        // Page 1 is the list this test expects to hold a group the account has not joined; page 0
        // (used below) lists the account's own groups. Passing false switches pages without the
        // smooth-scroll animation.
        pager.setCurrentItem(1, false);
        View breakfast = row(groups, "Men's Breakfast");

        // the group's screen, before joining: a public group shows its members to everyone
        openDetails(breakfast);
        View header = details.get().findViewById(R.id.members_list);
        // The second avatar turns visible only once the header has at least two members loaded, so
        // this waits for the member data, not just the layout.
        waitUntil(() -> header.findViewById(R.id.avatar2).getVisibility() == View.VISIBLE);
        assertEquals("Men's Breakfast", details.get().getSupportActionBar().getTitle().toString());
        details.get().findViewById(R.id.members_button).performClick();
        // members() is null until the members fragment has a view, so the null check must come
        // before rowWith.
        waitUntil(() -> members() != null && rowWith(members(), "Samuel Okoro") != null);
        assertNotNull(rowWith(members(), "Ben Okafor"));
        // Closed and cleared before the list is used again, so openDetails can later build a new
        // details activity and tearDown skips this one.
        details.close();
        details = null;

        // The row is looked up again rather than reused, since the list may have rebound its views
        // while the details screen was open.
        View join = row(groups, "Men's Breakfast").findViewById(R.id.join_button);
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        // The local area entry flips to joined once the server answers; the server's stored group
        // is then checked for the account's people id.
        waitUntil(() -> area().getEntryById(BREAKFAST).isJoined());
        assertTrue(group(BREAKFAST).contains("\"people_user_id\":\"people-1003\""));

        pager.setCurrentItem(0, false);
        View mine = row(groups, "Men's Breakfast");
        // A joined group's row hides its join button.
        assertEquals(View.GONE, mine.findViewById(R.id.join_button).getVisibility());

        // leaving, from the group's info
        openDetails(mine);
        Fragment info = showInfo();
        View leave = info.requireView().findViewById(R.id.leave_button);
        waitUntil(() -> leave.getVisibility() == View.VISIBLE);
        leave.performClick();
        // Idling lets the confirmation dialog show before its positive button is pressed.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !area().getEntryById(BREAKFAST).isJoined());
        // After leaving, the same button shows the "left" label instead of disappearing.
        assertEquals(getString(R.string.peoplegroups_details_info_group_left_button), ((TextView) leave).getText().toString());
        assertFalse(group(BREAKFAST).contains("people-1003"));
    }

    @Test
    public void aLeaderAcceptsOneJoinRequestAndDeclinesTheOther() throws Exception {
        GroupsFragment groups = signInAndOpenGroups(ThubSignIn.ANNA, ThubSignIn.ANNA_PASSWORD);
        groups.onOptionsItemSelected(new RoboMenuItem(R.id.menu_peoplegroups_pending_requests));
        // The panel is a dialog fragment; its list lives in the dialog's window, so both the
        // fragment and its dialog must exist before the list is looked up.
        waitUntil(() -> panel() != null && panel().getDialog() != null);
        PendingRequestsFragment panel = panel();
        assertNotNull(panel);
        // rows waits until the adapter holds exactly two requests.
        RecyclerView requests = rows(panel.getDialog().getWindow().getDecorView().findViewById(R.id.requests_list), 2);

        rowWith(requests, "Clara Nguyen").findViewById(R.id.accept_button).performClick();
        // Each handled request leaves the list: accepting takes the count from 2 to 1, declining
        // from 1 to 0.
        waitUntil(() -> requests.getAdapter().getItemCount() == 1);
        rowWith(requests, "Daniel Reyes").findViewById(R.id.decline_button).performClick();
        waitUntil(() -> requests.getAdapter().getItemCount() == 0);

        String team = group(PRAYER_TEAM);
        assertTrue(team, team.contains("\"people_user_id\":\"people-1003\""));
        assertFalse(team, team.contains("people-1004"));
        // The server's pending-request list is empty once both requests are handled.
        assertEquals("{\"data\":[],\"error\":null,\"message\":null}", get("groups/join-requests"));
    }

    @Test
    public void aLeaderSeesTheJoinRequestOfSomeoneWithoutALastName() throws Exception {
        GroupsFragment groups = signInAndOpenGroups(ThubSignIn.BEN, ThubSignIn.BEN_PASSWORD);
        groups.onOptionsItemSelected(new RoboMenuItem(R.id.menu_peoplegroups_pending_requests));
        waitUntil(() -> panel() != null && panel().getDialog() != null);
        // This leader has a single pending request.
        RecyclerView requests = rows(panel().getDialog().getWindow().getDecorView().findViewById(R.id.requests_list), 1);
        View moses = rowWith(requests, "Moses");
        assertNotNull(moses);
        // The avatar still gets a drawable although the requester has no last name.
        assertNotNull(((ImageView) moses.findViewById(R.id.avatar)).getDrawable());
    }

    @Test
    public void aLeaderOpensTheInfoOfAGroupWithoutAMeetingTime() throws Exception {
        GroupsFragment groups = signInAndOpenGroups(ThubSignIn.BEN, ThubSignIn.BEN_PASSWORD);
        openDetails(row(groups, "Men's Breakfast"));
        Fragment info = showInfo();
        View edit = info.requireView().findViewById(R.id.edit_button);
        waitUntil(() -> edit.getVisibility() == View.VISIBLE);
        // With no meeting time set, the summary shows only the day and the frequency.
        assertEquals("Saturday - Every month", ((TextView) info.requireView().findViewById(R.id.meeting_info)).getText().toString());
        edit.performClick();
        AutoCompleteTextView day = (AutoCompleteTextView) ((TextInputLayout) info.requireView().findViewById(R.id.edit_meeting_info_day)).getEditText();
        assertEquals("Saturday", day.getText().toString());
        // In edit mode the time field shows this text when the group has no time.
        assertEquals("Not specified", ((TextView) info.requireView().findViewById(R.id.edit_meeting_info_time)).getText().toString());
    }

    @Test
    public void aLeaderEditsTheGroupsInfoAndItIsSaved() throws Exception {
        GroupsFragment groups = signInAndOpenGroups(ThubSignIn.ANNA, ThubSignIn.ANNA_PASSWORD);
        openDetails(row(groups, "Prayer Team"));
        Fragment info = showInfo();
        View edit = info.requireView().findViewById(R.id.edit_button);
        waitUntil(() -> edit.getVisibility() == View.VISIBLE);
        // the edit fields show only after the Edit tap
        View name = info.requireView().findViewById(R.id.edit_name), privateSwitch = info.requireView().findViewById(R.id.private_switch);
        // isShown also checks the ancestors, so this is false while the edit section is hidden
        // even if these views are visible themselves.
        assertFalse(name.isShown() || privateSwitch.isShown());

        edit.performClick();
        assertTrue(name.isShown() && privateSwitch.isShown());
        ((TextInputLayout) info.requireView().findViewById(R.id.edit_name)).getEditText().setText("Prayer Warriors");
        ((TextInputLayout) info.requireView().findViewById(R.id.edit_description)).getEditText().setText("Tuesdays at seven.");
        // a finger tap on Meeting day opens its list, and Saturday is tapped in it
        AutoCompleteTextView day = (AutoCompleteTextView) ((TextInputLayout) info.requireView().findViewById(R.id.edit_meeting_info_day)).getEditText();
        // A real touch sequence is dispatched rather than performClick, so the field's touch
        // handling runs and can open the dropdown.
        tap(day);
        assertTrue(day.isPopupShowing());
        // The dropdown's ListPopupWindow is a private field of AutoCompleteTextView, read by
        // reflection to reach its ListView.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView days = ((ListPopupWindow) popup.get(day)).getListView();
        // Position 5 in the day list is the entry the next assertion expects to read "Saturday";
        // the item id is taken from the list itself.
        days.performItemClick(null, 5, days.getItemIdAtPosition(5));
        idle();
        assertEquals("Saturday", day.getText().toString());
        info.requireView().findViewById(R.id.save_button).performClick();
        // The shown name changes only after the save has gone through, so this waits out the
        // server round trip.
        waitUntil(() -> "Prayer Warriors".equals(((TextView) info.requireView().findViewById(R.id.name)).getText().toString()));

        String team = group(PRAYER_TEAM);
        assertTrue(team, team.contains("\"name\":\"Prayer Warriors\",\"description\":\"Tuesdays at seven.\""));
        // Only the day was picked here; the time and frequency are checked as the server stored
        // them after the save.
        assertTrue(team, team.contains("\"meeting\":{\"day\":\"sat\",\"time\":\"19:00\",\"frequency\":\"weekly\"}"));
        // The groups area's cached entry is updated too, not only the details screen.
        assertEquals("Prayer Warriors", area().getEntryById(PRAYER_TEAM).getTitle());

        // the time picker, open as the screen turns, is closed; Edit and the time button open it again
        edit.performClick();
        info.requireView().findViewById(R.id.edit_meeting_info_time).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // recreate() stands in for a configuration change such as rotation; the dialog fragment
        // tagged "timePicker" must not be restored.
        details.recreate();
        Host.settle();
        assertNull(details.get().getSupportFragmentManager().findFragmentByTag("timePicker"));
        // After recreate the old info fragment and its views are detached, so info() is looked up
        // again rather than reusing info or edit.
        info().requireView().findViewById(R.id.edit_button).performClick();
        info().requireView().findViewById(R.id.edit_meeting_info_time).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNonMemberSeesNeitherMembersNorEventsNorLeaderPartsOfAPrivateGroup() throws Exception {
        GroupsFragment groups = signInAndOpenGroups(ThubSignIn.CLARA, ThubSignIn.CLARA_PASSWORD);
        ((ViewPager2) groups.requireView().findViewById(R.id.pager)).setCurrentItem(1, false);
        openDetails(row(groups, "Prayer Team"));
        View root = details.get().findViewById(R.id.people_group_content);
        // A non-member may get either the group's events or an error, so the wait ends on
        // whichever arrives first.
        waitUntil(() -> details.get().getViewModel().getGroupEvents().getValue() != null
                || details.get().getViewModel().getError().getValue() != null);
        Host.settle();

        // The member count shows although the avatars are hidden from a non-member.
        assertEquals("3 members", ((TextView) root.findViewById(R.id.members_list).findViewById(R.id.members)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.members_list).findViewById(R.id.avatar1).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.requests_button).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_events_list).getVisibility());
        // the private group's lock shows
        assertTrue(root.findViewById(R.id.private_group_lock).isShown());
        assertNotNull(((ImageView) root.findViewById(R.id.private_group_lock)).getDrawable());
        // beside "Private group", on its row
        int[] lock = new int[2], words = new int[2];
        root.findViewById(R.id.private_group_lock).getLocationOnScreen(lock);
        root.findViewById(R.id.private_group).getLocationOnScreen(words);
        assertTrue(lock[0] < words[0] && lock[1] < words[1] + root.findViewById(R.id.private_group).getHeight()
                && words[1] < lock[1] + root.findViewById(R.id.private_group_lock).getHeight());
        Fragment info = showInfo();
        assertEquals(View.GONE, info.requireView().findViewById(R.id.edit_button).getVisibility());
        // the info screen's "Private group" draws its lock at the lock's own size
        TextView privateTitle = info.requireView().findViewById(R.id.private_title);
        assertEquals(getString(R.string.peoplegroups_details_private_group), privateTitle.getText().toString());
        // Index 0 of getCompoundDrawables is the start (left) drawable; a width above zero means
        // its bounds were set.
        assertTrue(privateTitle.getCompoundDrawables()[0].getBounds().width() > 0);
    }

    @Test
    public void aNonMemberAskingToJoinAPrivateGroupStillSeesItsMemberCount() throws Exception {
        GroupsFragment groups = signInAndOpenGroups(ThubSignIn.CLARA, ThubSignIn.CLARA_PASSWORD);
        ((ViewPager2) groups.requireView().findViewById(R.id.pager)).setCurrentItem(1, false);
        View team = row(groups, "Prayer Team");
        // The row's collected texts double as the failure message.
        assertTrue(texts(team), texts(team).contains("3 members"));
        team.findViewById(R.id.join_button).performClick();
        // Asking to join a private group leaves the entry pending approval rather than joined.
        waitUntil(() -> area().getEntryById(PRAYER_TEAM).getJoinState() == PeopleGroup.JOIN_STATE.PENDING_APPROVAL);
        View asked = row(groups, "Prayer Team");
        assertTrue(texts(asked), texts(asked).contains("3 members"));
    }

    @Test
    public void aMemberSeesTheGroupsEvents() throws Exception {
        GroupsFragment groups = signInAndOpenGroups(ThubSignIn.ANNA, ThubSignIn.ANNA_PASSWORD);
        openDetails(row(groups, "Prayer Team"));
        RecyclerView events = details.get().findViewById(R.id.events_list);
        // The wait targets one event row; the others are then expected to be present as well.
        waitUntil(() -> rowWith(events, "Ruth Alvarez joined the group") != null);
        assertNotNull(rowWith(events, "Grace Lee joined the group"));
        assertNotNull(rowWith(events, "Ruth Alvarez joined the group"));
        // an event that no member made
        assertNotNull(rowWith(events, "changed the group description"));
    }

    @Test
    public void aLeaderSeesThatSomeoneWithoutALastNameLeftTheGroup() throws Exception {
        GroupsFragment groups = signInAndOpenGroups(ThubSignIn.BEN, ThubSignIn.BEN_PASSWORD);
        openDetails(row(groups, "Men's Breakfast"));
        RecyclerView events = details.get().findViewById(R.id.events_list);
        // rowWith matches a substring, so this finds the first row whose text contains the phrase.
        waitUntil(() -> rowWith(events, "left the group") != null);
        View left = rowWith(events, "left the group");
        assertTrue(texts(left), texts(left).contains("Moses"));
        assertNotNull(((ImageView) left.findViewById(R.id.avatar)).getDrawable());
    }

    @Test
    public void groupsSelectedAgainWhileShownStaysShown() throws Exception {
        // signed out (as after signing up and out): the groups screen asks to sign in
        screen.get().selectArea("groups");
        waitUntil(() -> content() instanceof GroupsFragment && screen.get().findViewById(R.id.login_button) != null);
        // as the bottom menu's reselect does
        screen.get().selectArea("groups");
        idle();
        assertTrue(content() instanceof GroupsFragment);
        assertTrue(screen.get().findViewById(R.id.login_button).isShown());
    }

    @Test
    public void signedOutGroupsNameTheSignInAndSignUpButtons() throws Exception {
        screen.get().selectArea("groups");
        waitUntil(() -> screen.get().findViewById(R.id.login_button) != null);
        assertEquals("Sign in", ((TextView) screen.get().findViewById(R.id.login_button)).getText().toString());
        assertEquals("Sign up", ((TextView) screen.get().findViewById(R.id.signup_button)).getText().toString());

        // the sign-in sheet: no blank button (the church enables neither Google nor Facebook), the fields' hints
        screen.get().findViewById(R.id.login_button).performClick();
        waitUntil(() -> screen.get().findViewById(R.id.action_button) != null);
        Host.settle();
        View sheet = screen.get().findViewById(R.id.user_bottom_sheet);
        // blankButtons counts only shown buttons, so hidden sign-in options do not count.
        assertEquals(0, blankButtons(sheet));
        assertFalse(sheet.findViewById(R.id.sign_in_up_google).isShown());
        assertEquals("Email", String.valueOf(((TextInputLayout) sheet.findViewById(R.id.email)).getHint()));
        assertEquals("Password", String.valueOf(((TextInputLayout) sheet.findViewById(R.id.password)).getHint()));
    }

    /**
     * Walks the view tree and counts shown Buttons with empty text. A hidden view returns 0 for
     * its whole subtree, a Button is counted without looking at its children, and any other
     * non-group view returns 0 because the loop condition fails at once.
     */
    private static int blankButtons(View view) {
        if (!view.isShown()) return 0;
        if (view instanceof Button) return ((Button) view).getText().length() == 0 ? 1 : 0;
        int blank = 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            blank += blankButtons(((ViewGroup) view).getChildAt(i));
        }
        return blank;
    }

    @Test
    public void aJoinRequestArrivingInTheForegroundOpensTheGroupsRequestsInsteadOfANotification() throws Exception {
        // the host: the app is in the foreground (ProcessLifecycleOwner, which LibApplication observes)
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.setCurrentState(Lifecycle.State.STARTED);
        try {
            FCMessagesListenerService service = Robolectric.setupService(FCMessagesListenerService.class);
            // The message is delivered on a separate thread, as Firebase delivers it off the main
            // thread; join waits at most 10 s.
            Thread firebase = new Thread(() -> service.onMessageReceived(
                    new RemoteMessage("sender", Map.of("type", "group-join-request", "group_id", PRAYER_TEAM))));
            firebase.start();
            firebase.join(10_000);
            BooleanSupplier panel = () -> screen.get().getSupportFragmentManager().findFragmentByTag("PendingRequestsFragment") != null;
            waitUntil(panel);
            assertTrue(panel.getAsBoolean());
            // The panel opened by the push carries the group id from the message as its entry-id
            // argument.
            assertEquals(PRAYER_TEAM, screen.get().getSupportFragmentManager().findFragmentByTag("PendingRequestsFragment")
                    .requireArguments().getString(LibApplication.XTRA_ENTRY_ID));
            NotificationManager notifications = (NotificationManager) screen.get().getSystemService(Context.NOTIFICATION_SERVICE);
            // In the foreground no notification is posted; the panel is opened instead.
            assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        } finally {
            // The panel is hidden even when an assertion fails, so a later test does not find it
            // still shown.
            PendingRequestsFragment.Companion.hidePendingRequests();
            process.setCurrentState(Lifecycle.State.CREATED);
        }
    }

    // ---------------------------------------------------------------------------------------------------------------

    /** Signs the church screen in as the account, waits for its People profile, and opens the groups area. */
    private GroupsFragment signInAndOpenGroups(String email, String password) throws Exception {
        // The token is kept for get(), which reads the server's data as this account.
        token = ThubSignIn.signIn(email, password, screen.get());
        // Groups depend on the People user id, which arrives after the sign-in itself.
        waitUntil(() -> THubManager.INSTANCE.getUser() != null && THubManager.INSTANCE.getUser().getPeopleUserId() != null);
        screen.get().selectArea("groups");
        waitUntil(() -> content() instanceof GroupsFragment && content().getView() != null);
        return (GroupsFragment) content();
    }

    /**
     * Null while the pending-requests panel is not shown.
     */
    private PendingRequestsFragment panel() {
        return (PendingRequestsFragment) screen.get().getSupportFragmentManager().findFragmentByTag("PendingRequestsFragment");
    }

    private Fragment content() {
        return screen.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Reads the groups area from the church the screen holds; the cast assumes that area id is a
     * PeopleGroupsArea.
     */
    private PeopleGroupsArea area() {
        return (PeopleGroupsArea) screen.get().getChurch().getAreaById("groups");
    }

    /** The row of the group in the shown list of the groups screen. */
    private View row(GroupsFragment groups, String title) throws Exception {
        ViewPager2 pager = groups.requireView().findViewById(R.id.pager);
        BooleanSupplier shown = () -> {
            RecyclerView list = shownList(groups, pager.getCurrentItem());
            return list != null && rowWith(list, title) != null;
        };
        waitUntil(shown);
        assertTrue(title + " is not listed", shown.getAsBoolean());
        return rowWith(shownList(groups, pager.getCurrentItem()), title);
    }

    private static RecyclerView shownList(GroupsFragment groups, int page) {
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which
        // defaults to the position.
        Fragment list = groups.getChildFragmentManager().findFragmentByTag("f" + page);
        if (list == null || list.getView() == null) return null;
        RecyclerView recycler = list.getView().findViewById(R.id.groups_list);
        // Laying out the list here makes its row views exist before rowWith searches them.
        layOut(recycler);
        return recycler;
    }

    private static RecyclerView rows(RecyclerView list, int count) throws Exception {
        // The list is laid out again on each poll so that new adapter data becomes child views.
        waitUntil(() -> layOut(list).getAdapter() != null && list.getAdapter().getItemCount() == count);
        assertEquals(count, list.getAdapter().getItemCount());
        return list;
    }

    /**
     * Measures 1080 px wide exactly and at most 4000 px tall, then lays out at the measured
     * height. Only rows that fit into that height become children, so rowWith cannot find rows
     * beyond it.
     */
    private static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    private static View rowWith(RecyclerView list, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first laid-out row whose visible texts contain the given text as a
            // substring, or null.
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps the row, and opens the group screen the app asks for. */
    private void openDetails(View row) throws Exception {
        // The tap makes the screen start the details activity; Robolectric only records the
        // intent, and the test builds the activity from it.
        row.findViewById(R.id.chat_card).performClick();
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(PeopleGroupDetailsActivity.class.getName(), intent.getComponent().getClassName());
        details = Robolectric.buildActivity(PeopleGroupDetailsActivity.class, intent).setup();
        // The group must be fully loaded, not merely present, before tests read the details
        // screen.
        waitUntil(() -> details.get().getViewModel().getGroup().getValue() != null
                && details.get().getViewModel().getGroup().getValue().isFullLoaded());
    }

    private RecyclerView members() {
        Fragment members = details.get().getSupportFragmentManager().findFragmentById(R.id.people_group_content);
        // The members fragment's root view is the RecyclerView itself; null while another fragment
        // fills the content area.
        return members instanceof MyGroupDetailsMembersFragment && members.getView() != null ? (RecyclerView) members.getView() : null;
    }

    /** Taps the group screen's info button and waits for the group's info. */
    private Fragment showInfo() throws Exception {
        details.get().findViewById(R.id.info_button).performClick();
        waitUntil(() -> info() != null && info().getView() != null);
        // Host.settle runs after the info view exists, so its contents have been filled in before
        // tests read them.
        Host.settle();
        return info();
    }

    private Fragment info() {
        Fragment settings = details.get().getSupportFragmentManager().findFragmentById(R.id.people_group_content);
        // The info view is a child fragment of the settings fragment, hosted in
        // group_settings_content.
        return settings instanceof MyGroupDetailsSettingsFragment
                ? settings.getChildFragmentManager().findFragmentById(R.id.group_settings_content) : null;
    }

    /** The group as the stand-in keeps it (asked as the signed-in user). */
    private String group(String id) throws Exception {
        // For example, PRAYER_TEAM gives the path "groups/g-prayer-team" under the organization's
        // base path.
        return get("groups/" + id);
    }

    private String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/apps.service.example/v1/organizations/org-42/"
                + path).openConnection();
        // The account's own token, so the server answers as it would to the app.
        c.setRequestProperty("Authorization", "Bearer " + token);
        // getInputStream throws on an HTTP error status, so a failed read fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private String getString(int id) {
        return screen.get().getString(id);
    }

    /** A finger's tap: down and up at the view's middle. */
    private static void tap(View view) {
        // Down and up share the same down time; the up event's time is 50 ms later. The point is
        // the view's middle, e.g. (150, 28) for a 300 by 56 view.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        idle();
    }

    private static void idle() {
        // Advances the main looper's clock 500 ms and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Lets the app's threads work and the main looper run what they post, until done or 10 s. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms real sleep plus 100 ms of looper time, about 10 s of wall
        // time. It returns quietly on timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // Checks only the view's own visibility, not its ancestors', and skips the whole subtree
        // when it is not VISIBLE.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Each non-empty text is followed by a newline.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
