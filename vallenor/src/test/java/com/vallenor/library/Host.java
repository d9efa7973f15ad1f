package com.vallenor.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.vallenor.library.repository.ChurchRepository;
import com.vallenor.library.viewmodel.ChurchViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubs.vallenor.VallenorServer;

/** The Android host's part beside the app: the stand-in server the app's hosts point at, waiting, the screen. */
public final class Host {
    private Host() {
    }

    /**
     * Starts the stand-in server on a free loopback port and points every host of the app at it (vallenor.server).
     * The app reads the setting at each request; the Application's background start (its settings document) runs
     * before a test's @Before, and reaches the stand-in only if it asks after this call.
     */
    public static VallenorServer server() {
        VallenorServer server = new VallenorServer();
        server.start();
        // Set only once the server has started.
        System.setProperty("vallenor.server", server.url());
        // the host's network is up (DeviceUtil.isOnline asks for an active network with internet)
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        // Only the internet capability, with no transport. Tests that need Wi-Fi or a mobile
        // network set their own.
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        return server;
    }

    /**
     * Robolectric keeps the repository's singletons from test to test: the church is loaded anew, from no church
     * at all.
     */
    public static void forgetChurch() throws ReflectiveOperationException {
        ChurchRepository.INSTANCE.clearChurchCache();
        Field church = ChurchViewModel.class.getDeclaredField("_church");
        church.setAccessible(true);
        ((MutableLiveData<?>) church.get(ChurchRepository.getChurchViewModel())).setValue(null);
    }

    /** Stops the server and points the app's hosts back at themselves. */
    public static void stop(VallenorServer server) {
        // Cleared before the server stops, so no new request is pointed at it while it shuts down.
        System.clearProperty("vallenor.server");
        server.stop();
    }

    /** Lets background tasks post their results and the main looper run them, for a bounded time. */
    public static void settle() throws InterruptedException {
        // 20 rounds of 50 ms sleep and 100 ms of looper time: about 1 s of wall time and 2 s of
        // main-looper time per call.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Writes the activity's window, and a dialog shown over it, to DIR/screen.png and its visible texts to DIR/screen.txt. */
    public static void writeScreen(Activity activity, File dir) throws Exception {
        dir.mkdirs();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = activity.getWindow().getDecorView();
        // At least 1×1, since createBitmap throws on a zero size, which a window not yet laid out
        // has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // The dialog is drawn centred: with a 1080-wide window and a 900-wide dialog it starts
            // at x 90.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            texts.append("-- dialog --\n");
            collectTexts(window, texts);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            // PNG ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.writeString(new File(dir, "screen.txt").toPath(), texts.toString());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden view is skipped with all its children.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
