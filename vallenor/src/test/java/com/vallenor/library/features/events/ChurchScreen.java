package com.vallenor.library.features.events;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Host;
import com.vallenor.library.R;
import com.vallenor.library.model.Church;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.vallenor.VallenorServer;

/**
 * The church screen (ChurchActivity with the real application) of the stand-in's sample church 42, as the content
 * and media areas' tests open it: the stand-in server, the screen, areas selected as the app selects them, waiting
 * for the app's threads, the shown texts, list rows read and tapped as a user sees them.
 */
public final class ChurchScreen {
    private final VallenorServer server;
    private final ActivityController<ChurchActivity> controller;
    public final ChurchActivity activity;
    public final Church church;

    private ChurchScreen(VallenorServer server, ActivityController<ChurchActivity> controller) throws Exception {
        this.server = server;
        this.controller = controller;
        this.activity = controller.get();
        // The church is read only once an area shows, when the screen has loaded it.
        waitUntil(() -> activity.getCurrentArea() != null);
        this.church = activity.getChurch();
    }

    /** Starts the stand-in and opens the church screen on its home area, the church loaded anew. */
    public static ChurchScreen open() throws Exception {
        VallenorServer server = Host.server();
        Host.forgetChurch();
        return new ChurchScreen(server, Robolectric.buildActivity(ChurchActivity.class).setup());
    }

    public void close() {
        controller.close();
        Host.stop(server);
    }

    /** Opens the area (as a first-level area) and waits until its fragment shows, with its list's rows if it has a list. */
    public Fragment select(String areaId) throws InterruptedException {
        Fragment shown = content();
        activity.selectArea(areaId);
        // The check content() != shown keeps the previous area's fragment from counting. A list
        // area also needs its first rows; an empty list makes this wait run its full 20 s.
        waitUntil(() -> content() != null && content() != shown && content().getView() != null
                && (!(content().getView().findViewById(R.id.list) instanceof RecyclerView) || rows(list(content())) > 0));
        return content();
    }

    public Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The list of the shown list fragment, once it has rows. */
    public RecyclerView list() throws InterruptedException {
        waitUntil(() -> rows(list(content())) > 0);
        return list(content());
    }

    private static RecyclerView list(Fragment fragment) {
        return fragment != null && fragment.getView() != null ? fragment.getView().findViewById(R.id.list) : null;
    }

    private static int rows(RecyclerView list) {
        return list != null && list.getAdapter() != null ? list.getAdapter().getItemCount() : 0;
    }

    /** Pulls the shown list down (its refresh) and waits until the refresh is over. */
    public void pull() throws Exception {
        SwipeRefreshLayout swipe = content().requireView().findViewById(R.id.swipe_refresh);
        // The refresh listener is reached through SwipeRefreshLayout's private mListener field.
        // Setting refreshing to true first lets the wait see the refresh end.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
        Host.settle();
    }

    /** The next activity the app started, or null. */
    public Intent sent() {
        return shadowOf(activity).getNextStartedActivity();
    }

    public void idle() {
        // This runs 800 ms of looper clock at once, with no condition to wait for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /** Lets the app's threads work and the main looper run what they post, until done or 20 s. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // This wait never fails: after 400 rounds of about 50 ms it returns, and the caller's next
        // step shows what is missing. A condition that already holds returns at once, without
        // running the looper.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The texts of the shown views under view, one a line. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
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

    /** The list laid out on the screen's size, its rows' first texts in order. */
    public static List<String> rowTitles(RecyclerView list) {
        layOut(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = firstText(list.getChildAt(i));
            // A row without a visible, non-empty text adds null, so positions still line up with
            // the list's children.
            titles.add(text == null ? null : text.getText().toString());
        }
        return titles;
    }

    /** Taps the list's row at the adapter position (laid out first). */
    public void tapRow(RecyclerView list, int position) throws InterruptedException {
        layOut(list);
        // The holder is null for a position that is not laid out within the 4000 px height.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        holder.itemView.performClick();
        Host.settle();
    }

    public static void layOut(View view) {
        // Exact specs of 1080×4000 make the list create rows even without a window; rows below
        // 4000 px are not created.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    private static TextView firstText(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
