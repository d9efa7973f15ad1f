/*
 * Runs Media3 downloads as a foreground service with a progress notification, and posts a separate
 * notification when a download completes or fails. The download manager and notification helper
 * come from DemoUtil. getDownloadManager attaches a listener that turns those final states into
 * notifications numbered from one above the foreground ID, so they do not replace the progress
 * notification. Work that must wait for unmet requirements is scheduled through a
 * PlatformScheduler with a fixed job ID.
 */
package com.vallenor.library.media.exoplayer;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.media3.common.util.NotificationUtil;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadNotificationHelper;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.media3.exoplayer.scheduler.PlatformScheduler;

import com.vallenor.library.R;

import java.util.List;

@UnstableApi
public class ExoPlayerDownloadService extends DownloadService {
    /**
     * Used by the progress notification; terminal-state notifications start at this value plus
     * one.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = 1;
    private static final int JOB_ID = 1;

    public ExoPlayerDownloadService() {
        super(
                FOREGROUND_NOTIFICATION_ID,
                DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
                /* channelId= */ "download_channel",
                androidx.media3.exoplayer.R.string.exo_download_notification_channel_name,
                /* channelDescriptionResourceId= */ 0);
    }

    @Override
    protected DownloadManager getDownloadManager() {
        // The terminal-state listener is attached to this manager before the manager is returned
        // to the service.
        DownloadManager downloadManager = DemoUtil.getDownloadManager(/* context= */ this);
        DownloadNotificationHelper downloadNotificationHelper =
                DemoUtil.getDownloadNotificationHelper(/* context= */ this);
        downloadManager.addListener(
                new ExoPlayerDownloadService.TerminalStateNotificationHelper(
                        this, downloadNotificationHelper, FOREGROUND_NOTIFICATION_ID + 1));
        return downloadManager;
    }

    @Override
    protected PlatformScheduler getScheduler() {
        return new PlatformScheduler(this, JOB_ID);
    }

    @Override
    protected Notification getForegroundNotification(
            List<Download> downloads, int notMetRequirements) {
        // Builds the progress notification from the current downloads and the unmet-requirement
        // flags, with no tap action and no custom message.
        return DemoUtil.getDownloadNotificationHelper(/* context= */ this)
                .buildProgressNotification(
                        /* context= */ this,
                        R.drawable.ic_exo_download,
                        /* contentIntent= */ null,
                        /* message= */ null,
                        downloads,
                        notMetRequirements);
    }

    /**
     * Posts one notification for each download that completes or fails. Each one takes a fresh ID
     * from an incrementing counter, so a second completion adds a new notification instead of
     * overwriting the first.
     */
    private static final class TerminalStateNotificationHelper implements DownloadManager.Listener {

        private final Context context;
        private final DownloadNotificationHelper notificationHelper;

        private int nextNotificationId;

        public TerminalStateNotificationHelper(
                Context context, DownloadNotificationHelper notificationHelper, int firstNotificationId) {
            // Stores the application context rather than the service for posting notifications.
            this.context = context.getApplicationContext();
            this.notificationHelper = notificationHelper;
            nextNotificationId = firstNotificationId;
        }

        @Override
        public void onDownloadChanged(
                DownloadManager downloadManager, Download download, @Nullable Exception finalException) {
            Notification notification;
            switch (download.state) {
                case Download.STATE_COMPLETED:
                    // The request's data bytes are decoded as UTF-8 and used as the notification
                    // text.
                    notification = notificationHelper.buildDownloadCompletedNotification(
                            context, R.drawable.ic_exo_download_done, /* contentIntent= */ null,
                            Util.fromUtf8Bytes(download.request.data));
                    break;
                case Download.STATE_FAILED:
                    notification = notificationHelper.buildDownloadFailedNotification(
                            context, R.drawable.ic_exo_download_done, /* contentIntent= */ null,
                            Util.fromUtf8Bytes(download.request.data));
                    break;
                case Download.STATE_DOWNLOADING:
                case Download.STATE_QUEUED:
                case Download.STATE_REMOVING:
                case Download.STATE_RESTARTING:
                case Download.STATE_STOPPED:

                // Non-terminal states post nothing and leave the ID counter unchanged.
                default:
                    return;
            }
            // Post-increment: the first notification uses ID 2, the next uses 3, and so on.
            NotificationUtil.setNotification(context, nextNotificationId++, notification);
        }
    }
}
