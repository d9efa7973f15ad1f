/*
 * Test support shared by the Robolectric tests. server() and dynamoDb() start local backends and
 * publish their addresses through the system properties that Variables.url and Variables.dynamoDb
 * read, so they must run before the app makes its fetches. settle sleeps in real time while
 * advancing the main looper, so AsyncTask results posted from pool threads get run;
 * runStartedServices uses it to run services in the order they were started. writeScreen renders
 * the activity and any showing dialog to a PNG and dumps their visible texts.
 */
package com.brilerex.revivechurch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import stubs.revivechurch.ReviveChurchServer;

/** The Android host's part beside the activity: the stand-in server, the services the app starts, the screen. */
final class Host {
    /**
     * Built on the first call and reused, so the classpath is scanned once per JVM.
     */
    private static ClassLoader dynamoDbLoader;

    private Host() {
    }

    /** Starts the stand-in server on a free loopback port and points the app's hosts at it. */
    static ReviveChurchServer server() {
        // Port 0 takes a free port; after this every address passed through Variables.url goes to
        // this server.
        ReviveChurchServer server = ReviveChurchServer.start(0);
        System.setProperty("revivechurch.server", server.baseUrl());
        return server;
    }

    /**
     * Starts DynamoDB Local in-process on a free port, in a class loader of its own (its AWS SDK v1 shares class
     * names with the app's aws-android-sdk), creates the prayer wall's table PrayerWallReviveChurch with the posts
     * of PrayerWallReviveChurch.json, and points the app's DynamoDB client at it. Closing stops it.
     */
    static AutoCloseable dynamoDb() throws Exception {
        if (dynamoDbLoader == null) {
            List<URL> jars = new ArrayList<>();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                // Dropping the aws-android-sdk and robolectric jars, with the platform loader as
                // parent, makes DynamoDB Local load its own AWS classes rather than the app's
                // classes of the same names.
                if (!entry.contains("aws-android-sdk") && !entry.contains("robolectric")) {
                    jars.add(new File(entry).toURI().toURL());
                }
            }
            dynamoDbLoader = new URLClassLoader(jars.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        }
        ClassLoader loader = dynamoDbLoader;
        int port;
        // A socket bound to port 0 on loopback reveals a free port; it is closed again before
        // DynamoDB Local binds that port.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // The context loader is switched while the server starts and restored in finally even when
        // starting throws.
        thread.setContextClassLoader(loader);
        Object server;
        try {
            // Reflection is needed because the class exists only in the separate loader; the
            // server keeps one in-memory database shared by all credentials and regions.
            server = loader.loadClass("com.amazonaws.services.dynamodbv2.local.main.ServerRunner")
                    .getMethod("createServerFromCommandLineArgs", String[].class)
                    .invoke(null, (Object) new String[] {"-inMemory", "-sharedDb", "-disableTelemetry", "-port", "" + port});
            server.getClass().getMethod("start").invoke(server);
        } finally {
            thread.setContextClassLoader(previous);
        }
        String endpoint = "http://127.0.0.1:" + port;
        // The table is keyed by PrayerDate (string hash) and PrayerDateMilli (number range),
        // billed per request so no throughput needs setting.
        dynamoDbCall(endpoint, "CreateTable", "{\"TableName\":\"PrayerWallReviveChurch\",\"KeySchema\":["
                + "{\"AttributeName\":\"PrayerDate\",\"KeyType\":\"HASH\"},{\"AttributeName\":\"PrayerDateMilli\",\"KeyType\":\"RANGE\"}],"
                + "\"AttributeDefinitions\":[{\"AttributeName\":\"PrayerDate\",\"AttributeType\":\"S\"},"
                + "{\"AttributeName\":\"PrayerDateMilli\",\"AttributeType\":\"N\"}],\"BillingMode\":\"PAY_PER_REQUEST\"}");
        // The resource is sent verbatim as the BatchWriteItem request body, so the file must
        // already be in that request's form.
        try (InputStream posts = Host.class.getResourceAsStream("/PrayerWallReviveChurch.json")) {
            dynamoDbCall(endpoint, "BatchWriteItem", new String(posts.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Set only after the table is filled, so the app's client never sees an empty or missing
        // table.
        System.setProperty("revivechurch.dynamodb", endpoint);
        return () -> server.getClass().getMethod("stop").invoke(server);
    }

    /**
     * Calls the DynamoDB JSON API directly: a POST to the endpoint root, with X-Amz-Target naming
     * the API version and action.
     */
    private static void dynamoDbCall(String endpoint, String action, String body) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL(endpoint).openConnection();
        call.setRequestMethod("POST");
        call.setDoOutput(true);
        call.setRequestProperty("Content-Type", "application/x-amz-json-1.0");
        call.setRequestProperty("X-Amz-Target", "DynamoDB_20120810." + action);
        call.setRequestProperty("Authorization", "AWS4-HMAC-SHA256 Credential=local/20240101/us-east-1/dynamodb/aws4_request, "
                + "SignedHeaders=host, Signature=0");
        try (OutputStream out = call.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status but 200 throws with the error body, so setup fails at the step that went
        // wrong.
        if (call.getResponseCode() != 200) {
            throw new IllegalStateException(action + ": " + new String(call.getErrorStream().readAllBytes(), StandardCharsets.UTF_8));
        }
        // Closing the response stream releases the connection.
        call.getInputStream().close();
    }

    /** Runs every service started so far, and those they start, letting their background work finish. */
    static void runStartedServices() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // At most 50 services are run, which bounds chains of services that keep starting others;
        // settling before each poll lets finished tasks queue the services they start.
        for (int started = 0; started < 50; started++) {
            settle();
            Intent next = app.getNextStartedService();
            if (next == null) {
                return;
            }
            Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
            // Each service gets its own start id, counting up from 1.
            Robolectric.buildService(type, next).create().startCommand(0, started + 1);
        }
    }

    /** Lets background tasks post their results and the main looper run them, for a bounded time. */
    static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms sleep and 100 ms of looper time: about one second of real time
        // and two seconds of looper time.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Writes the activity's window, and a dialog shown over it, to DIR/screen.png and its visible texts to DIR/screen.txt. */
    static void writeScreen(Activity activity, File dir) throws Exception {
        dir.mkdirs();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Needs a laid-out window, since a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // The dialog is centred by shifting the canvas by half the size difference: a
            // 1080-wide window and a 900-wide dialog give a 90 px shift.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            texts.append("-- dialog --\n");
            collectTexts(window, texts);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.writeString(new File(dir, "screen.txt").toPath(), texts.toString());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Hidden views and all their children are skipped, so the dump lists only what is visible.
        if (!view.isShown()) {
            return;
        }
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
