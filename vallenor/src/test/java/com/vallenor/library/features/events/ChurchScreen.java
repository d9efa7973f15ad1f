package com.vallenor.library.features.events;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Host;
import com.vallenor.library.R;
import com.vallenor.library.model.Church;
import com.vallenor.library.repository.ChurchRepository;
import com.vallenor.library.viewmodel.ChurchViewModel;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.vallenor.VallenorServer;

/**
 * The church screen (ChurchActivity with the real application) of the stand-in's sample church 42, as the content
 * areas' tests open it: the stand-in server, the screen, waiting for the app's threads, the shown texts.
 */
public final class ChurchScreen implements AutoCloseable {
    public final VallenorServer server;
    public final ActivityController<ChurchActivity> controller;
    public final ChurchActivity activity;
    public final Church church;

    private ChurchScreen(VallenorServer server, ActivityController<ChurchActivity> controller) throws Exception {
        this.server = server;
        this.controller = controller;
        this.activity = controller.get();
        waitUntil(() -> activity.getCurrentArea() != null);
        this.church = activity.getChurch();
    }

    /** Starts the stand-in and opens the church screen on its home area, the church loaded anew. */
    public static ChurchScreen open() throws Exception {
        VallenorServer server = Host.server();
        // Robolectric keeps the repository's singletons from test to test
        ChurchRepository.INSTANCE.clearChurchCache();
        Field loaded = ChurchViewModel.class.getDeclaredField("_church");
        loaded.setAccessible(true);
        ((MutableLiveData<?>) loaded.get(ChurchRepository.getChurchViewModel())).setValue(null);
        return new ChurchScreen(server, Robolectric.buildActivity(ChurchActivity.class).setup());
    }

    @Override
    public void close() {
        controller.close();
        Host.stop(server);
    }

    /** Opens the area (as a first-level area) and waits until its fragment shows. */
    public Fragment select(String areaId) throws Exception {
        Fragment shown = content();
        activity.selectArea(areaId);
        waitUntil(() -> content() != null && content() != shown && content().getView() != null);
        return content();
    }

    public Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The list of the shown list fragment, once it has rows. */
    public RecyclerView list() throws Exception {
        waitUntil(() -> list(content()) != null && list(content()).getAdapter().getItemCount() > 0);
        return list(content());
    }

    private static RecyclerView list(Fragment fragment) {
        return fragment != null && fragment.getView() != null ? fragment.getView().findViewById(R.id.list) : null;
    }

    /** Pulls the shown list down (its refresh) and waits until the refresh is over. */
    public void pull() throws Exception {
        SwipeRefreshLayout swipe = content().requireView().findViewById(R.id.swipe_refresh);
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /** Lets the app's threads work and the main looper run what they post, until done or 10 s. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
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
}
