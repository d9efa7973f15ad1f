package com.vallenor.library.features.alerts;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.LibApplication;
import com.vallenor.library.R;
import com.vallenor.library.features.alerts.db.ReadAlert;
import com.vallenor.library.features.alerts.db.ReadAlertDao;
import com.vallenor.library.model.Alert;
import com.vallenor.library.model.Church;
import com.vallenor.library.notifications.FCMessagesListenerService;
import com.vallenor.library.util.NotificationUtils;
import com.vallenor.library.util.StringUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Read and archived state of the alerts (Room table ReadAlert), and the alert push messages.
 *
 * An alert push is a data message with the key "alert" holding the text; "church_id" names the
 * church (default: the home church) and "alert_id" the alert. It is shown on the alerts channel,
 * counts one more unread alert on the church's badge and opens the church's alerts area.
 */
public class AlertsNotificationUtils implements FCMessagesListenerService.IncomingMessagesHandler {
    private static final String TAG = "AlertsNotificationUtils";
    private static final boolean DEBUG = false;

    public static final String MESSAGE_ALERT = "alert";
    public static final String MESSAGE_CHURCH_ID = "church_id";
    public static final String MESSAGE_ALERT_ID = "alert_id";

    /** Prefix of the settings keys of the read alerts of a church, before they moved to the database. */
    private static final String PREFS_READ_ALERTS = "PREFS_READ_ALERTS_";

    private final LibApplication mApplication;

    public AlertsNotificationUtils(LibApplication application) {
        mApplication = application;
    }

    private ReadAlertDao getDao() {
        return mApplication.getDatabase().readAlertDao();
    }

    /**
     * @return the stored state of the alert, or null when none is stored.
     */
    @Nullable
    public ReadAlert getAlertReadStatus(String alertId, Church church) {
        // Missing ids give null, the same as an alert with no stored row, and the database is not
        // queried.
        if (alertId == null || church == null) {
            return null;
        }
        return getDao().findById(church.getId(), alertId);
    }

    /**
     * Marks the alert read or unread, at once on the alert and in the background in the database.
     */
    public void setAlertRead(@NonNull Alert alert, boolean read) {
        // Set on the alert first so lists show it before the database write ends.
        alert.setRead(read);
        final String churchId = alert.getChurch().getId();
        final String alertId = alert.getId();
        // The write runs off the calling thread; Room refuses database work on the main thread
        // unless allowed otherwise.
        new Thread(() -> {
            // The insert replaces the whole row, so the stored archived flag is read first and
            // kept.
            ReadAlert current = getDao().findById(churchId, alertId);
            boolean archived = current != null && current.isArchived();
            getDao().insertAll(new ReadAlert(churchId, alertId, read, archived));
        }).start();
    }

    public Set<String> getReadAlerts(String churchId) {
        // A new set, so callers may change it without touching the database.
        return new HashSet<>(getDao().getReadIds(churchId));
    }

    public Set<String> getArchivedAlerts(String churchId) {
        return new HashSet<>(getDao().getArchivedIds(churchId));
    }

    /**
     * Replaces the stored state of a church's alerts with the given ids (restored user data).
     */
    public void restoreAlertsRead(String churchId, Set<String> read, Set<String> archived) {
        // One row per id found in either set. Example: read {a,b} and archived {b,c} give a
        // (read), b (read, archived) and c (archived).
        Set<String> ids = new HashSet<>();
        if (read != null) ids.addAll(read);
        if (archived != null) ids.addAll(archived);
        ReadAlert[] rows = new ReadAlert[ids.size()];
        int i = 0;
        for (String id : ids) {
            rows[i++] = new ReadAlert(churchId, id, read != null && read.contains(id),
                    archived != null && archived.contains(id));
        }
        // Rows of this church that are in neither set are gone afterwards; two null sets leave the
        // church with no rows.
        getDao().deleteByChurch(churchId);
        getDao().insertAll(rows);
    }

    public void deleteAllReadAlerts() {
        getDao().deleteAll();
    }

    /**
     * Called when the database is first created: moves the read alerts that the settings kept (one
     * set of alert ids per church, under PREFS_READ_ALERTS_&lt;church id&gt;) into the ReadAlert
     * table, as read and not archived, and removes those keys through the caller's editor, which
     * the caller applies.
     */
    public void migrateSettingToDb(SupportSQLiteDatabase db, SharedPreferences settings, SharedPreferences.Editor editor) {
        for (Map.Entry<String, ?> setting : settings.getAll().entrySet()) {
            String key = setting.getKey();
            // Other keys, and values that are not sets, stay in the settings.
            if (!key.startsWith(PREFS_READ_ALERTS) || !(setting.getValue() instanceof Set)) {
                continue;
            }
            // The key PREFS_READ_ALERTS_42 gives the church id "42".
            String churchId = key.substring(PREFS_READ_ALERTS.length());
            for (Object alertId : (Set<?>) setting.getValue()) {
                ContentValues values = new ContentValues();
                values.put("church_id", churchId);
                // String.valueOf accepts set elements of any type.
                values.put("alert_id", String.valueOf(alertId));
                values.put("is_read", 1);
                values.put("is_archived", 0);
                // CONFLICT_IGNORE keeps a row that is already there instead of failing on the
                // primary key.
                db.insert("ReadAlert", SQLiteDatabase.CONFLICT_IGNORE, values);
            }
            // Removed only through the editor, so nothing leaves the settings until the caller
            // applies it.
            editor.remove(key);
        }
    }

    @Override
    public boolean onMessageReceived(@NonNull Map<String, String> data) {
        String text = data.get(MESSAGE_ALERT);
        // A message without alert text is not handled here.
        if (StringUtils.isBlank(text)) {
            return false;
        }
        String churchId = data.get(MESSAGE_CHURCH_ID);
        if (StringUtils.isBlank(churchId)) {
            // Without a church id the alert goes to the home church.
            churchId = mApplication.getHomeChurchId();
        }
        // Used below as title [0] and text [1], so at least two parts are expected.
        String[] parts = mApplication.getAlertMessageParts(text);

        Intent intent = new Intent(mApplication, ChurchActivity.class);
        intent.putExtra("com.vallenor.XTRA_CHURCH_ID", churchId);
        intent.putExtra("com.vallenor.XTRA_AREA_ID", "show-inbox");
        String alertId = data.get(MESSAGE_ALERT_ID);
        if (alertId != null) {
            intent.putExtra("com.vallenor.XTRA_ENTRY_ID", alertId);
        }
        // CLEAR_TOP with SINGLE_TOP brings an open ChurchActivity forward with the new intent
        // instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The millisecond time cut to an int, so each push gets its own request code and
        // notification id and does not replace the last one.
        int id = (int) System.currentTimeMillis();
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
        PendingIntent pendingIntent = PendingIntent.getActivity(mApplication, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mApplication, NotificationUtils.ALERTS_CHANNEL)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(parts[0])
                .setContentText(parts[1])
                .setStyle(new NotificationCompat.BigTextStyle().bigText(parts[1]))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setGroup(NotificationUtils.ALERTS_GROUP);
        try {
            NotificationManagerCompat.from(mApplication).notify(id, builder.build());
        } catch (SecurityException e) {
            // No permission to post notifications: the alert shows in the list only.
        }
        // The badge grows by one even when the notification could not be posted.
        mApplication.newBadgeCountBroadcastMessage(churchId, mApplication.getBadgetCount(churchId) + 1);
        return true;
    }
}
