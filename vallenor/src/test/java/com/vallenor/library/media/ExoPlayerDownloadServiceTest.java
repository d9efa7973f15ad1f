package com.vallenor.library.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;

import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.offline.DownloadService;

import com.vallenor.library.Host;
import com.vallenor.library.LibApplication;
import com.vallenor.library.media.exoplayer.DemoUtil;
import com.vallenor.library.media.exoplayer.ExoPlayerDownloadService;
import com.vallenor.library.repository.HttpClientFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubs.vallenor.VallenorServer;

/**
 * The media3 download service as declared: a download sent to it the way media3 sends one runs in the foreground
 * with DemoUtil's progress notification, lands in DemoUtil's cache (which the chat video player reads) and posts
 * its completed notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerDownloadServiceTest {
    private static final String VIDEO = "https://media.church.example/video/choir.mp4";

    private VallenorServer server;
    private ServiceController<ExoPlayerDownloadService> service;

    @After
    public void stop() {
        // Either may still be null if the test failed early. The server is also null after the
        // test stops it itself, which keeps it from being stopped twice.
        if (service != null) {
            service.destroy();
        }
        if (server != null) {
            Host.stop(server);
        }
    }

    @Test
    public void aDownloadSentToTheServiceLandsInTheCacheThePlayerReads() throws Exception {
        server = Host.server();
        LibApplication app = (LibApplication) RuntimeEnvironment.getApplication();
        // the host's network is up and validated, as media3's network requirement asks
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);

        // the address the video players read (ExoPlayerFragment plays serverUrl of the video's address)
        Uri video = Uri.parse(HttpClientFactory.serverUrl(VIDEO));
        // The request data becomes the completed notification's text, checked below as "Choir".
        DownloadRequest request = new DownloadRequest.Builder("choir", video).setData(Util.getUtf8Bytes("Choir")).build();
        // Robolectric records the start rather than running the service, so the intent is taken
        // and run by hand.
        DownloadService.sendAddDownload(app, ExoPlayerDownloadService.class, request, /* foreground= */ true);
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(ExoPlayerDownloadService.class.getName(), sent.getComponent().getClassName());
        // startId 1, no flags.
        service = Robolectric.buildService(ExoPlayerDownloadService.class, sent).create().startCommand(0, 1);

        // in the foreground with the progress notification of DemoUtil's helper
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals(DemoUtil.DOWNLOAD_NOTIFICATION_CHANNEL_ID, shadowOf(service.get()).getLastForegroundNotification().getChannelId());

        // the index says completed on the manager's thread before the main thread posts the notification
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Download download = null;
        // Up to 400 rounds, about 20 s of real time, since the download runs on the manager's own
        // thread.
        for (int i = 0; i < 400 && (download == null || download.state != Download.STATE_COMPLETED
                || shadowOf(notifications).getNotification(2) == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Read again each round: a Download is a snapshot of the index.
            download = DemoUtil.getDownloadManager(app).getDownloadIndex().getDownload("choir");
        }
        assertEquals(Download.STATE_COMPLETED, download.state);
        Notification completed = shadowOf(notifications).getNotification(2);
        assertEquals("Choir", completed.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // the stand-in gone, the chat player's read-only cache source still gives the whole video
        Host.stop(server);
        server = null;
        byte[] expected;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("vallenor/media.church.example/video/choir.mp4")) {
            expected = in.readAllBytes();
        }
        DataSource cached = DemoUtil.buildReadOnlyCacheDataSource(new DefaultHttpDataSource.Factory(), DemoUtil.getDownloadCache(app))
                .createDataSource();
        // Asks for exactly the file's length from position 0.
        cached.open(new DataSpec(video, 0, expected.length));
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns a negative value at the end of input.
        for (int n; (n = cached.read(buffer, 0, buffer.length)) > 0; ) {
            read.write(buffer, 0, n);
        }
        cached.close();
        assertArrayEquals(expected, read.toByteArray());
    }
}
