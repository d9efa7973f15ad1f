/*
 * Keeps notification and church settings in two places: SharedPreferences for the global push
 * switch and the auth verification email and token, and Room tables for per-church data.
 * EnabledNotificationChurchDao holds, for each master church, the set of member church ids with
 * notifications on; ChurchInfoDao holds, per church, the enabled group ids, the date the group
 * dialog was last shown, and the last photo update date. The member and group setters do their
 * read-modify-write on a new thread and then call AppsUserDataRepository.saveAppDataAsync, while
 * the restore methods write on the caller's thread and trigger no save. migrateSettingToDb copies
 * legacy preference strings into ChurchInfo rows during a database migration.
 */
package com.vallenor.library.features.settings;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.LibApplication;
import com.vallenor.library.features.settings.db.ChurchInfo;
import com.vallenor.library.features.settings.db.ChurchInfoDao;
import com.vallenor.library.features.thub.AppsUserDataRepository;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.FavChurch;
import com.vallenor.library.model.NotificationGroup;
import com.vallenor.library.repository.ChurchRepository;
import com.vallenor.library.util.room.DateTypeConverter;
import com.vallenor.library.util.room.StringSetTypeConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no cached data, so every getter reads the current preferences or database contents.
 */
public class SettingsUtils {
    private static final String TAG = "SettingsUtils";
    private static final boolean DEBUG = false;

    /**
     * Preference keys for the verification email and token; both read back as an empty string when
     * unset.
     */
    private static final String AUTH_VERIFICATION_EMAIL = "CACHED_AUTH_VERIFICATION_EMAIL";
    private static final String AUTH_VERIFICATION_EMAIL_TOKEN = "CACHED_AUTH_VERIFICATION_EMAIL_TOKEN";

    private final LibApplication mApplication;

    /**
     * Preference key for the global push switch, read with a default of true so a fresh install
     * starts enabled.
     */
    private static final String PREFS_PUSH_NOTIFICATIONS = "PREFS_PUSH_NOTIFICATIONS";

    public SettingsUtils(LibApplication application) {
        mApplication = application;
    }

    /**
     * The work runs on a new thread, so this returns before the row is written and a read right
     * after may still see the old state.
     */
    public void setMemberPushNotificationsEnabled(String masterChurchId, String memberChurchId, boolean enable) {
        Thread thread = new Thread(() -> {
            EnabledNotificationChurchDao enabledNotificationChurchDao = mApplication.getDatabase().enabledNotificationChurchDao();

            EnabledNotificationChurch record = enabledNotificationChurchDao.findByMasterChurch(masterChurchId);
            // A new record starts with the member already in its set and a counter of 1 before the
            // enable or disable step, so even a first-time disable saves a row for the master
            // church.
            if (record == null){
                Set<String> set = new HashSet<>();
                set.add(memberChurchId);

                record = new EnabledNotificationChurch(masterChurchId, 1, set);
            }

            if (enable) {
                record.addMember(memberChurchId);
            } else {
                record.removeMember(memberChurchId);
            }
            // insertAll's OR REPLACE saves both new and existing records, so no update branch is
            // needed here.
            enabledNotificationChurchDao.insertAll(record);

            // Runs after the local write on the same thread, so the saved app data includes this
            // change.
            AppsUserDataRepository.INSTANCE.saveAppDataAsync();
        });
        thread.start();
    }

    /**
     * Merges the sets of all master churches; a member enabled under two masters appears once.
     */
    public Set<String> getAllMembersPushNotificationsEnabled(){
        Set<String> set = new HashSet<>();

        EnabledNotificationChurchDao enabledNotificationChurchDao = mApplication.getDatabase().enabledNotificationChurchDao();
        List<EnabledNotificationChurch> list = enabledNotificationChurchDao.getAll();
        for (EnabledNotificationChurch record : list){
            set.addAll(record.getEnabledChurches());
        }

        return set;
    }

    public void deleteAllMembersPushNotificationsStatus(){
        // Runs on the caller's thread and removes every master church's record.
        mApplication.getDatabase().enabledNotificationChurchDao().deleteAll();
    }

    /**
     * Members are only ever mapped to true; a member without notifications is absent from the map,
     * not mapped to false.
     */
    public Map<String, Boolean> getAllMembersPushNotificationsStatus(){
        EnabledNotificationChurchDao enabledNotificationChurchDao = mApplication.getDatabase().enabledNotificationChurchDao();
        Map<String, Boolean> memberNotificationEnabledMap = new HashMap<>();

        List<EnabledNotificationChurch> list = enabledNotificationChurchDao.getAll();
        for (EnabledNotificationChurch record : list){
            Set<String> set = record.getEnabledChurches();
            for (String member : set) {
                memberNotificationEnabledMap.put(member, true);
            }
        }

        return memberNotificationEnabledMap;
    }

    public Set<String> getAllMembersPushNotificationsStatus(String masterChurchId) {
        Set<String> set = new HashSet<>();
        EnabledNotificationChurchDao enabledNotificationChurchDao = mApplication.getDatabase().enabledNotificationChurchDao();

        EnabledNotificationChurch record = enabledNotificationChurchDao.findByMasterChurch(masterChurchId);
        // Copies into a new set, so the caller can change the result without touching the record;
        // no record gives an empty set.
        if (record != null) set.addAll(record.getEnabledChurches());

        return set;
    }

    public boolean isPushNotificationsEnabled() {
        return mApplication.getSettings().getBoolean(PREFS_PUSH_NOTIFICATIONS, true);
    }

    /**
     * Only stages the value in the caller's editor; nothing is written until the caller applies or
     * commits it, and no app-data save is triggered.
     */
    public void restorePushNotificationsEnabled(SharedPreferences.Editor editor, boolean enabled) {
        editor.putBoolean(PREFS_PUSH_NOTIFICATIONS, enabled);
    }

    public void setPushNotificationsEnabled(boolean enabled) {
        SharedPreferences.Editor editor = mApplication.getSettings().edit();
        restorePushNotificationsEnabled(editor, enabled);
        // apply writes to disk in the background, and the app-data save is requested right after
        // without waiting for it.
        editor.apply();

        AppsUserDataRepository.INSTANCE.saveAppDataAsync();
    }

    /**
     * Sets the group push notification status. This value is saved but it doesn't check the
     * notifications_last_update field. This field is used to check for a new
     * group notification update and if new ones are available a dialog is shown which asks
     * for the notifications status for each group.
     * @param church Church which has the groups
     * @param groupId The id of the group to enable / disable push notifications
     * @param enable true to enable push notifications, false to disable
     */
    public void setGroupPushNotificationsEnabled(Church church, String groupId, boolean enable) {
        // Updates both the in-memory NotificationGroup and the stored enabled-group set, then
        // saves the row and requests an app-data save, all on a new thread.
        Thread thread = new Thread(() -> {
            final String churchId = church.getId();

            Map<String, NotificationGroup> groupsMap = new HashMap<>();
            List<NotificationGroup> groups = church.getNotificationGroups();
            for (NotificationGroup group : groups) {
                groupsMap.put(group.getId(), group);
            }

            ChurchInfoDao churchInfoDao = mApplication.getDatabase().churchInfoDao();
            ChurchInfo churchInfo = churchInfoDao.findByChurch(churchId);
            boolean isNew = churchInfo == null;
            // A new row takes the current time as its last notification date and gets no photo
            // update date.
            if (isNew) {
                //Do not initialize last photos update
                churchInfo = new ChurchInfo(churchId, new Date(), new HashSet<>(), null);
            }

            // groupId must be one of the church's notification groups; otherwise get returns null
            // and the next line throws on the worker thread.
            NotificationGroup group = groupsMap.get(groupId);
            group.setEnabledNotifications(enable);

            if (enable) {
                churchInfo.getEnabledGroups().add(groupId);
            } else {
                churchInfo.getEnabledGroups().remove(groupId);
            }

            // A row that did not exist goes through insertAll and an existing one through update.
            if (isNew) {
                churchInfoDao.insertAll(churchInfo);
            } else {
                churchInfoDao.update(churchInfo);
            }

            AppsUserDataRepository.INSTANCE.saveAppDataAsync();
        });
        thread.start();
    }

    public Date getGroupPushNotificationsUpdateDate(String churchId) {
        ChurchInfoDao churchInfoDao = mApplication.getDatabase().churchInfoDao();
        ChurchInfo churchInfo = churchInfoDao.findByChurch(churchId);

        // Null both when the church has no row and when the row has no date.
        return churchInfo != null ? churchInfo.getLastNotification() : null;
    }

    /**
     * Both the in-memory church and the stored row are updated on the new thread. A new row also
     * takes the church's in-memory last photos update.
     */
    private void setGroupPushNotificationsUpdateDate(Church church, Date date) {
        Thread thread = new Thread(() -> {
            church.setNotificationGroupsLastDialog(date);

            ChurchInfoDao churchInfoDao = mApplication.getDatabase().churchInfoDao();
            ChurchInfo churchInfo = churchInfoDao.findByChurch(church.getId());
            if (churchInfo == null) {
                churchInfoDao.insertAll(new ChurchInfo(church.getId(), date, new HashSet<>(), church.getLastPhotosUpdate()));
            } else {
                churchInfo.setLastNotification(date);
                churchInfoDao.update(churchInfo);
            }

            AppsUserDataRepository.INSTANCE.saveAppDataAsync();
        });
        thread.start();
    }

    /**
     * Acts only for the church that is currently selected, and only when it has groups and a group
     * update date. For example, an update at 10:00 with the dialog last shown at 09:00 passes the
     * check; if it was last shown at 10:00, after returns false and nothing happens.
     */
    public void checkNotificationGroupsUpdated(ChurchActivity context, Intent intent) {
        Church church = context.getChurch();

        if (!church.getId().equals(ChurchRepository.getCurrentChurch().getId())) {
            return;
        }

        Date updateDate = church.getNotificationGroupsLastUpdate();

        if (updateDate == null) return;
        if (church.getNotificationGroups().size() <= 0) return;

        Date lastViewed = church.getNotificationGroupsLastDialog();

        if (lastViewed == null || updateDate.after(lastViewed)) {
            // The date is recorded even when global push is off, so the same update is not offered
            // again later; the area opens only when push is on.
            setGroupPushNotificationsUpdateDate(church, updateDate);

            if (isPushNotificationsEnabled()) {
                context.selectArea(church.getAreaById("show-group-notifications"), null);
            }
        }
    }

    /**
     * Churches whose enabled-group set is empty are left out; each value is the set returned by
     * the row, not a copy.
     */
    public Map<String, Set<String>> getAllGroupNotifications() {
        Map<String, Set<String>> allGroupNotifications = new HashMap<>();

        ChurchInfoDao churchInfoDao = mApplication.getDatabase().churchInfoDao();
        List<ChurchInfo> churchInfo = churchInfoDao.getAll();
        for (ChurchInfo info : churchInfo) {
            if (!info.getEnabledGroups().isEmpty()) {
                allGroupNotifications.put(info.getChurchId(), info.getEnabledGroups());
            }
        }

        return allGroupNotifications;
    }

    public void deleteAllGroupNotifications() {
        // Deletes whole ChurchInfo rows, so the last notification and photo update dates go too,
        // not only the groups.
        mApplication.getDatabase().churchInfoDao().deleteAll();
    }

    /**
     * Returns the row's own set when a row exists, otherwise a fresh empty set.
     */
    public Set<String> getChurchGroupNotifications(String churchId) {
        ChurchInfoDao churchInfoDao = mApplication.getDatabase().churchInfoDao();
        ChurchInfo churchInfo = churchInfoDao.findByChurch(churchId);

        if (churchInfo != null) {
            return churchInfo.getEnabledGroups();
        } else {
            return new HashSet<>();
        }
    }

    //For restore
    public void restoreGroupPushNotificationsEnabled(String churchId, Set<String> enabledGroupIds) {
        // Runs on the caller's thread and replaces the whole enabled-group set; a new row gets the
        // current time as its last notification date and no photo update date.
        ChurchInfoDao churchInfoDao = mApplication.getDatabase().churchInfoDao();
        ChurchInfo churchInfo = churchInfoDao.findByChurch(churchId);

        if (churchInfo == null) {
            churchInfoDao.insertAll(new ChurchInfo(churchId, new Date(), enabledGroupIds, null));
        } else {
            churchInfo.setEnabledGroups(enabledGroupIds);
            churchInfoDao.update(churchInfo);
        }
    }

    /**
     * A new record starts with a counter of 1; an existing one keeps its counter and has only its
     * set replaced.
     */
    public void restoreMemberPushNotificationsEnabled(String masterChurchId, Set<String> enabledChurches) {
        EnabledNotificationChurchDao enabledNotificationChurchDao = mApplication.getDatabase().enabledNotificationChurchDao();
        EnabledNotificationChurch record = enabledNotificationChurchDao.findByMasterChurch(masterChurchId);

        if(record == null) {
            enabledNotificationChurchDao.insertAll(new EnabledNotificationChurch(masterChurchId, 1, enabledChurches));
        } else {
            record.setEnabledChurches(enabledChurches);
            enabledNotificationChurchDao.update(record);
        }
    }

    /**
     * Applies the whole map in one thread with one database write and one app-data save. Each key
     * must be one of the church's groups, as in the single-group version.
     */
    public void setGroupPushNotificationsEnabled(Church church, Map<String, Boolean> enableMap) {
        Thread thread = new Thread(() -> {
            final String churchId = church.getId();

            Map<String, NotificationGroup> groupsMap = new HashMap<>();
            List<NotificationGroup> groups = church.getNotificationGroups();
            for (NotificationGroup group : groups) {
                groupsMap.put(group.getId(), group);
            }

            ChurchInfoDao churchInfoDao = mApplication.getDatabase().churchInfoDao();
            ChurchInfo churchInfo = churchInfoDao.findByChurch(churchId);
            boolean isNew = churchInfo == null;
            if (isNew) {
                //Do not initialize last photos update
                churchInfo = new ChurchInfo(churchId, new Date(), new HashSet<>(), null);
            }

            for (Map.Entry<String, Boolean> entryEnable : enableMap.entrySet()) {
                String groupId = entryEnable.getKey();
                boolean enable = entryEnable.getValue();

                NotificationGroup group = groupsMap.get(groupId);
                group.setEnabledNotifications(enable);

                if (enable) {
                    churchInfo.getEnabledGroups().add(groupId);
                } else {
                    churchInfo.getEnabledGroups().remove(groupId);
                }
            }

            if (isNew) {
                churchInfoDao.insertAll(churchInfo);
            } else {
                churchInfoDao.update(churchInfo);
            }

            AppsUserDataRepository.INSTANCE.saveAppDataAsync();
        });
        thread.start();
    }

    /**
     * Writes the value under the token key, not the email key.
     */
    public void setAuthVerificationEmailToken(String email) {
        SharedPreferences.Editor editor = mApplication.getSettings().edit();
        editor.putString(AUTH_VERIFICATION_EMAIL_TOKEN, email);
        editor.apply();

        AppsUserDataRepository.INSTANCE.saveAppDataAsync();
    }

    public void setAuthVerificationEmail(String email) {
        SharedPreferences.Editor editor = mApplication.getSettings().edit();
        editor.putString(AUTH_VERIFICATION_EMAIL, email);
        editor.apply();

        AppsUserDataRepository.INSTANCE.saveAppDataAsync();
    }

    public String getAuthVerificationEmailToken() {
        return mApplication.getSettings().getString(AUTH_VERIFICATION_EMAIL_TOKEN, "");
    }

    public String getAuthVerificationEmail() {
        return mApplication.getSettings().getString(AUTH_VERIFICATION_EMAIL, "");
    }

    /**
     * Null both when no row exists and when the row has no photo update date.
     */
    public Date getChurchLastPhotosUpdate(String churchId) {
        ChurchInfoDao churchInfoDao = mApplication.getDatabase().churchInfoDao();
        ChurchInfo churchInfo = churchInfoDao.findByChurch(churchId);

        return churchInfo != null ? churchInfo.getLastPhotoUpdate() : null;
    }

    /**
     * Runs on the caller's thread, unlike the group setters, and requests no app-data save; a new
     * row gets no last notification date.
     */
    public void setChurchLastPhotosUpdate(Church church, Date date) {
        church.setLastPhotosUpdate(date);

        ChurchInfoDao churchInfoDao = mApplication.getDatabase().churchInfoDao();
        ChurchInfo churchInfo = churchInfoDao.findByChurch(church.getId());
        if (churchInfo == null) {
            churchInfoDao.insertAll(new ChurchInfo(church.getId(), null, new HashSet<>(), date));
        } else {
            churchInfo.setLastPhotoUpdate(date);
            churchInfoDao.update(churchInfo);
        }
    }

    /**
     * Called with the raw migration database, so it writes through ContentValues instead of the
     * DAOs. The preference removals are staged on the caller's editor and take effect only when
     * the caller commits it.
     */
    public void migrateSettingToDb(SupportSQLiteDatabase db, SharedPreferences settings, SharedPreferences.Editor editor) {
        List<FavChurch> favChurches = mApplication.getFavorites();

        Map<String, ChurchInfo> churchInfoList = new HashMap<>();

        Map<String, Set<String>> groupNotifications = new HashMap<>();
        String stringGroupNotifications = settings.getString("PREFS_GROUPS_PUSH_NOTIFICATIONS", "");
        editor.remove("PREFS_GROUPS_PUSH_NOTIFICATIONS");

        // Parses entries such as "c1:g1,g2;c2:;c3", which gives only c1 -> {g1, g2}; "c2:" splits
        // to a single element and "c3" has no colon, so both are skipped.
        for (String temp1 : stringGroupNotifications.split(";")) {
            String[] temp2 = temp1.split(":");
            if (temp2.length > 1 && temp2[1].length() > 0) {
                temp2 = temp2[1].split(",");
                if (temp2.length > 0) {
                    groupNotifications.put(temp1.split(":")[0], new HashSet<>(
                            Arrays.asList(temp2))
                    );
                }
            }
        }

        Map<String, Date> lastUpdate = new HashMap<>();
        String lastUpdateString = mApplication.getSettings().getString("PREFS_GROUPS_PUSH_NOTIFICATIONS_LASTUPDATE", "");
        editor.remove("PREFS_GROUPS_PUSH_NOTIFICATIONS_LASTUPDATE");

        // Each entry is "id:millis"; empty pieces are skipped, and a non-numeric millis value
        // makes parseLong throw.
        for (String temp1 : lastUpdateString.split(";")) {
            if (!temp1.isEmpty()) {
                String[] temp2 = temp1.split(":");
                if (temp2.length > 1) {
                    lastUpdate.put(temp2[0], new Date(Long.parseLong(temp2[1])));
                }
            }
        }

        // Rows are built only for favorite churches, so saved group or date entries for other
        // churches are not carried over.
        for (FavChurch favChurch : favChurches) {
            String churchId = favChurch.churchId;
            String preferenceName = String.format("LAST_PHOTO_UPDATE_%1$s", churchId);
            // A missing key reads as 0, so every migrated row gets a photo update date, the epoch,
            // rather than null.
            Date lastPhotoUpdate = new Date(settings.getLong(preferenceName, 0));
            editor.remove(preferenceName);

            // If a church appears twice in the favorites, the first entry wins.
            ChurchInfo churchInfo = churchInfoList.get(churchId);
            if (churchInfo == null) {
                churchInfoList.put(churchId, new ChurchInfo(churchId,
                        lastUpdate.get(churchId),
                        groupNotifications.get(churchId),
                        lastPhotoUpdate));
            }
        }

        if (churchInfoList.size() > 0) {
            for (ChurchInfo churchInfo : churchInfoList.values()) {
                // Dates go through DateTypeConverter so they match what the DAO reads back; a null
                // date is left out of the values, so that column is not set.
                ContentValues values = new ContentValues();
                values.put("church_id", churchInfo.getChurchId());
                values.put("enabled_groups", new StringSetTypeConverter().fromStringSet(churchInfo.getEnabledGroups()));
                if (churchInfo.getLastPhotoUpdate() != null) {
                    values.put("last_photo_update", DateTypeConverter.dateToTimestamp(churchInfo.getLastPhotoUpdate()));
                }
                if (churchInfo.getLastNotification() != null) {
                    values.put("last_notification", DateTypeConverter.dateToTimestamp(churchInfo.getLastNotification()));
                }
                // CONFLICT_IGNORE keeps any existing row with the same key and skips this one.
                db.insert("ChurchInfo", SQLiteDatabase.CONFLICT_IGNORE, values);
            }
        }
    }

}
