/*
 * Builds the app-wide services once per process in onCreate and exposes them through getters and a
 * static instance, with hooks that subclasses can override. Setup that is not needed at once runs
 * on a background thread. That thread opens the database, starts the download manager for the home
 * church and loads the settings into the config. It then records success or failure and sends it
 * as a local broadcast, which MainActivity waits for. The home church id lives in a private
 * preferences file, and unread badge counts are kept in memory per church id and broadcast locally
 * whenever they change.
 */
package com.vallenor.library;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vallenor.library.analytics.Stats;
import com.vallenor.library.area.MultiCampusArea;
import com.vallenor.library.downloadManager.DownloadManager;
import com.vallenor.library.features.alerts.AlertsNotificationUtils;
import com.vallenor.library.features.common.chats.ChatsNotificationUtils;
import com.vallenor.library.features.multicampus.MulticampusUtils;
import com.vallenor.library.features.peoplegroups.pendingrequest.PendingRequestUtils;
import com.vallenor.library.features.prayerwall.PrayerWallUtils;
import com.vallenor.library.features.settings.SettingsUtils;
import com.vallenor.library.features.thub.AppsUserDataRepository;
import com.vallenor.library.features.thub.THubManager;
import com.vallenor.library.model.BasicClickTarget;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.FavChurch;
import com.vallenor.library.notifications.AppsDeviceRepository;
import com.vallenor.library.notifications.BaseAppsDevicesRepository;
import com.vallenor.library.notifications.FCMSession;
import com.vallenor.library.notifications.FCMessagesListenerService;
import com.vallenor.library.repository.ChurchRepository;
import com.vallenor.library.repository.IOUtils;
import com.vallenor.library.util.DeviceUtil;
import com.vallenor.library.util.DeviceUuidFactory;
import com.vallenor.library.util.NotificationUtils;
import com.vallenor.library.util.StringUtils;
import com.vallenor.library.viewmodel.PlayingPodcastViewModel;
import com.vallenor.library.viewmodel.UnreadAlertsViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses can change behaviour through createChurchAreaBuilder, createDeviceRepository,
 * getAlertMessageParts, getDrawerBottomListItems and setFavorite.
 */
public class LibApplication extends Application {

    /**
     * Templates take one argument through String.format, so formatting the first one with "abc"
     * gives the key "PREFS_PRAYERWALL_NAME_abc".
     */
    public static final String PREFS_PRAYERWALL_NAME_TEMPLATE = "PREFS_PRAYERWALL_NAME_%1$s";
    public static final String PREFS_PROFILE_USER_NAME_TEMPLATE = "PREFS_PROFILE_USER_NAME_%1$s";
    public static final String PREFS_PREFFERED_SERVICE_TEMPLATE = "PREFS_PREFFERED_SERVICE_%1$s";
    public static final String PREFS_SERMON_NOTES_EMAIL_TEMPLATE = "PREFS_SERMON_NOTES_EMAIL_%1$s";
    public static final String PREFS_USER_PROFILE_IMAGE_URL = "PREFS_USER_PROFILE_IMAGE_URL";

    public static final String XTRA_CHURCH_ID = "com.vallenor.XTRA_CHURCH_ID";
    public static final String XTRA_AREA_ID = "com.vallenor.XTRA_AREA_ID";
    public static final String XTRA_ENTRY_INDEX = "com.vallenor.XTRA_ENTRY_INDEX";
    public static final String XTRA_ENTRY_ID = "com.vallenor.XTRA_ENTRY_ID";
    public static final String XTRA_CHURCH_LAST_UPDATED = "com.vallenor.XTRA_CHURCH_LAST_UPDATED";

    /**
     * Extras carried by BROADCAST_NEW_BADGET_ACTION, which newBadgeCountBroadcastMessage sends.
     */
    public static final String XTRA_NEW_BADGET_COUNT = "com.vallenor.XTRA_NEW_BADGET_COUNT";
    public static final String XTRA_NEW_BADGET_CHURCH_ID = "com.vallenor.XTRA_NEW_BADGET_CHURCH_ID";
    public static final String BROADCAST_NEW_BADGET_ACTION = "com.vallenor.BROADCAST_NEW_BADGET_ACTION";

    /**
     * Sent by broadcastInitializationResult with a boolean extra under XTRA_INITIALIZED.
     */
    public static final String BROADCAST_INITIALIZED_ACTION = "com.vallenor.library.BROADCAST_INITIALIZED_ACTION";
    public static final String XTRA_INITIALIZED = "com.vallenor.library.XTRA_INITIALIZED";

    /**
     * Only saveHomeChurch writes this key; getHomeChurchId falls back to the config_churchId
     * resource when it is absent.
     */
    private static final String PREFS_HOME_ID = "HOME_CHURCH_ID";

    /**
     * Opened in onCreate with MODE_PRIVATE and kept in mSharedPreferences.
     */
    private static final String PREFS_NAME = "ValleNorPrefs";
    private static final boolean DEBUG = false;
    private static final String TAG = LibApplication.class.getSimpleName();

    private Config mConfig;
    private IOUtils mLoader;

    private ActivityCounterActivityCallback mActivityCounterActivityCallback;
    private AudioPlayerActivityCallback mAudioPlayerActivityCallback;
    private ApplicationLifecycleObserver mApplicationLifecycleObserver;

    protected SharedPreferences mSharedPreferences;
    private PlayingPodcastViewModel playingPodcastViewModel;
    private UnreadAlertsViewModel unreadAlertsViewModel;

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static LibApplication instance;

    /**
     * Android User Id generated for this device
     */
    private String mCyvaroDeviceId;

    /**
     * HMAC 256 hash of the Android User Id generated for this device
     */
    private String mCyvaroDeviceIdHash;

    private SettingsUtils settingsUtils;
    private BaseAppsDevicesRepository gcmServerUtilities;
    private DownloadManager downloadManager;
    private MulticampusUtils multiCampusUtils;
    private PrayerWallUtils prayerWallUtils;
    private AlertsNotificationUtils alertsNotificationUtils;

    private Stats stats;

    /**
     * Filled in onCreate with three handlers, in this order: alerts, chats, pending requests. The
     * getter returns this same list, not a copy.
     */
    private List<FCMessagesListenerService.IncomingMessagesHandler> firebaseIncomingMessagesHandler = new ArrayList<>();

    /**
     * Stays null until the background initialization ends, then holds its result; MainActivity
     * treats null as "wait for the broadcast".
     */
    @Nullable
    private Boolean asyncInitializedSuccessfully = null;

    /**
     * Creates the builder used for the church areas. Subclasses may override this to
     * provide their own ChurchAreaBuilder<> class
     */
    @NotNull
    protected ChurchAreaBuilder createChurchAreaBuilder() {
        return new ChurchAreaBuilder<>(this);
    }

    protected BaseAppsDevicesRepository createDeviceRepository() {
        return AppsDeviceRepository.INSTANCE;
    }

    protected ChurchAreaBuilder churchAreaBuilder;

    /**
     * Only writes into the given editor; the caller must apply or commit it, as the one-argument
     * overload does.
     */
    public void saveHomeChurch(@NotNull final SharedPreferences.Editor editor, @NotNull final Church church) {
        editor.putString(PREFS_HOME_ID, church.getId());
    }

    public void saveHomeChurch(@NotNull Church church) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        saveHomeChurch(editor, church);
        editor.apply();
        // Runs after the preference write is applied, so the download manager and getHomeChurchId
        // agree on the current church.
        downloadManager.setCurrentChurch(church.getId());
    }

    private void asyncInitialization() {
        // The steps run in order on their own thread: database, then downloadManager.init with the
        // home id, then settings. An exception in any of them skips the rest and reports false.
        new Thread(() -> {
            try {
                getDatabase();
                downloadManager.init(getHomeChurchId());
                //Load the settings through the church repository
                mConfig = ChurchRepository.loadSettings(mConfig);

                // Failures here are logged but do not fail the initialization, because this inner
                // try catches them.
                try {
                    String gcmId = FCMSession.getRegistrationToken(this);
                    if (StringUtils.isNotBlank(gcmId)) {
                        gcmServerUtilities.clearBadgetCount(gcmId);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Exception clearing badgets", e);
                }

                broadcastInitializationResult(true);
            } catch (Exception e) {
                Log.w(TAG, "Exception initializing", e);
                broadcastInitializationResult(false);
            }
        }).start();
    }

    private void broadcastInitializationResult(boolean result) {
        // Set before the broadcast is sent, so a receiver registered too late can still read the
        // result through isAsyncInitializedSucessfully.
        this.asyncInitializedSuccessfully = result;
        Intent i = new Intent(BROADCAST_INITIALIZED_ACTION);
        i.putExtra(XTRA_INITIALIZED, result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    @NonNull
    public static LibApplication getInstance() {
        return instance;
    }

    public void clearBadgeCount(@NotNull final String church) {
        // Does nothing unless the local count is positive. The server call runs on a new thread,
        // while the local count drops to 0 at once and a badge broadcast goes out.
        if (getBadgetCount(church) > 0) {
            new Thread(() -> {
                try {
                    String gcmId = FCMSession.getRegistrationToken(this);
                    if (StringUtils.isNotBlank(gcmId)) {
                        gcmServerUtilities.clearBadgetCount(gcmId);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "clearBadgeCount() Exception clearing badgets!!", e);
                }

            }).start();

            newBadgeCountBroadcastMessage(church, 0);
        }
    }

    /**
     * Override this if you want to create a different composition
     *
     * @param text text to add to composite message
     * @return text separated in channel title and channel message
     */
    @NonNull
    public String[] getAlertMessageParts(@NotNull String text) {
        // Uses the current church first. Otherwise it builds one from the home id and, if it is
        // not loaded yet, loads it from any cache and then the network. The title is empty if the
        // result is null.
        Church church = ChurchRepository.getCurrentChurch();
        if (church == null) {
            church = ChurchRepository.createChurch(getHomeChurchId());
            if (!church.isLoaded()) {
                church = ChurchRepository.loadChurchFull(church, IOUtils.SOURCE.ANY_CACHED_THEN_NETWORK_CONTENT);
            }
        }
        String churchTitle = church != null ? church.getName() : "";
        return new String[]{churchTitle, text};
    }

    @NotNull
    public AlertsNotificationUtils getAlertsNotificationUtils() {
        return alertsNotificationUtils;
    }

    /**
     * Returns the app download URL
     *
     * @param church Church requesting the URL
     * @return App download URL
     */
    @NonNull
    public String getAppDownloadLink(@NotNull Church church) {
        // Falls back to the Play Store URL for this package when the church has no download link.
        if (StringUtils.isNotBlank(church.getAppDownloadLink())) {
            return church.getAppDownloadLink();
        } else {
            return DeviceUtil.getPlayStoreAppUrl(getPackageName());
        }
    }

    /**
     * Returns the download app message
     *
     * @param church Church requesting the URL
     * @return App download message
     */
    @NonNull
    public String getAppShareText(@NotNull Church church) {
        if (StringUtils.isNotBlank(church.getAppDownloadLink())) {
            // Both branches use the same string resource; only the link passed in differs.
            return getString(R.string.text_share_us_custom_app, church.getAppDownloadLink());
        } else {
            return getString(R.string.text_share_us_custom_app, DeviceUtil.getPlayStoreAppUrl(getPackageName()));
        }
    }

    @NonNull
    public ApplicationLifecycleObserver getApplicationLifecycleObserver() {
        return mApplicationLifecycleObserver;
    }

    /**
     * Unknown ids return 0, because only positive counts are stored in badgets.
     */
    public int getBadgetCount(String churchId) {
        Integer badget = badgets.get(churchId);
        return badget != null ? badget : 0;
    }

    @NonNull
    public ChurchAreaBuilder getChurchAreaBuilder() {
        return churchAreaBuilder;
    }

    @NotNull
    public Config getConfig() {
        return mConfig;
    }

    @Nullable
    public LibAbstractActivity getCurrentActivity() {
        // Delegates to the activity-counting lifecycle callback registered in onCreate.
        return mActivityCounterActivityCallback.getCurrentActivity();
    }

    @NotNull
    public AppDatabase getDatabase() {
        // Asks AppDatabase for the instance on every call and keeps no reference here.
        return AppDatabase.get(this);
    }

    @NotNull
    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * List of items to append to the drawer. Override this to provide them
     *
     * @param church Active church activity
     * @return List of items to add to the drawer
     */
    public List<BasicClickTarget> getDrawerBottomListItems(final ChurchActivity church) {
        // Returns null, not an empty list, when a subclass does not override it.
        return null;
    }

    @NotNull
    public List<FavChurch> getFavorites() {
        // A new list on each call, always holding exactly one entry for the home church id.
        List<FavChurch> favs = new ArrayList<>();
        favs.add(new FavChurch(getHomeChurchId()));
        return favs;
    }

    @NotNull
    public List<FCMessagesListenerService.IncomingMessagesHandler> getFirebaseIncomingMessagesHandler() {
        return firebaseIncomingMessagesHandler;
    }

    @NotNull
    public BaseAppsDevicesRepository getGcmServerUtilities() {
        return gcmServerUtilities;
    }

    @Nullable
    public String getHomeChurchId() {
        // Returns the config_churchId resource when no home church has been saved.
        return mSharedPreferences.getString(PREFS_HOME_ID, getString(R.string.config_churchId));
    }

    @NotNull
    public IOUtils getLoader() {
        return mLoader;
    }

    public String getMasterChurchId() {
        Church church = ChurchRepository.getCurrentChurch();
        // Falls back to the configured church id when there is no current church.
        return church != null ? church.getMasterCampusId() : getString(R.string.config_churchId);
    }

    @NotNull
    public MulticampusUtils getMultiCampusUtils() {
        return multiCampusUtils;
    }

    @NonNull
    public PlayingPodcastViewModel getPlayingPodcastViewModel() {
        return playingPodcastViewModel;
    }

    @NotNull
    public PrayerWallUtils getPrayerWallUtils() {
        return prayerWallUtils;
    }

    @NotNull
    public SharedPreferences getSettings() {
        return mSharedPreferences;
    }

    @NotNull
    public SettingsUtils getSettingsUtils() {
        return settingsUtils;
    }

    @NonNull
    public Stats getStats() {
        return stats;
    }

    @NotNull
    public String getCyvaroDeviceId() {
        return mCyvaroDeviceId;
    }

    @NotNull
    public String getCyvaroDeviceIdHash() {
        return mCyvaroDeviceIdHash;
    }

    @NonNull
    public UnreadAlertsViewModel getUnreadAlertsViewModel() {
        return unreadAlertsViewModel;
    }

    public boolean isAppOnForeground() {
        Boolean foreground = mApplicationLifecycleObserver.getForeground().getValue();
        // The LiveData value can be null before the first lifecycle event, and that counts as
        // background.
        return foreground != null && foreground;
    }

    public Boolean isAsyncInitializedSucessfully() {
        return asyncInitializedSuccessfully;
    }

    public boolean isExited() {
        return mActivityCounterActivityCallback.isExited();
    }

    public boolean isHomeOrFavorite(@NotNull String churchId) {
        // Only compares against the home church id.
        return getHomeChurchId().equals(churchId);
    }

    public boolean isValidHomeChurch(@Nullable String churchId) {
        // When the given church differs from the home church, it is still valid
        // if it is a member of the home multicampus church
        String homeChurchId = getHomeChurchId();
        // A null home id accepts every church id.
        if (homeChurchId == null || homeChurchId.equals(churchId)) {
            return true;
        } else {
            Church globalChurch = ChurchRepository.createChurch(homeChurchId);
            // Members are scanned only when the home church has an area of type "multicampus";
            // without one the result is false.
            MultiCampusArea ma = (MultiCampusArea) globalChurch.getAreaByType("multicampus");
            if (ma != null) {
                for (Church.MultiCampusMember member : globalChurch.getMembers()) {
                    if (member.getChurchId().equals(churchId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Keyed by church id and holds only counts greater than 0.
     */
    private final Map<String, Integer> badgets = new HashMap<>();

    /**
     * Config option for devices that support dynamic icon alteration
     * @param church Church id that should be changed
     * @param count new number to show
     * 	 */
    public void newBadgeCountBroadcastMessage(@NonNull final String church, int count) {
        // With a stored 3, a count of 0 removes the entry. The count then reads 0, which differs
        // from 3, so a broadcast with 0 is sent. Calling again with 3 while 3 is stored sends
        // nothing.
        int old = getBadgetCount(church);
        if (count > 0) {
            badgets.put(church, count);
        } else {
            badgets.remove(church);
        }

        if (getBadgetCount(church) != old) {
            Intent i = new Intent(BROADCAST_NEW_BADGET_ACTION);
            i.putExtra(XTRA_NEW_BADGET_CHURCH_ID, church);
            i.putExtra(XTRA_NEW_BADGET_COUNT, count);
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        instance = this;

        // The device id and its HMAC hash are computed first, before any service is built.
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
        mCyvaroDeviceId = deviceUuidFactory.getDeviceUuid().toString();
        mCyvaroDeviceIdHash = deviceUuidFactory.getDeviceUuidHashWithHmac256();

        // This config is replaced later by ChurchRepository.loadSettings on the background thread.
        mLoader = new IOUtils(this);
        mConfig = new Config(this);
        //Will contain shared preferences not related to a particular church
        mSharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        settingsUtils = new SettingsUtils(this);
        playingPodcastViewModel = new PlayingPodcastViewModel(this);
        unreadAlertsViewModel = new UnreadAlertsViewModel(this);
        // Goes through the overridable hook; it must be assigned before asyncInitialization,
        // because that thread uses it.
        gcmServerUtilities = createDeviceRepository();

        // Notification channels are created before the notification handlers below.
        NotificationUtils.INSTANCE.initChannels(this);

        alertsNotificationUtils = new AlertsNotificationUtils(this);
        firebaseIncomingMessagesHandler.add(alertsNotificationUtils);
        firebaseIncomingMessagesHandler.add(ChatsNotificationUtils.INSTANCE);
        firebaseIncomingMessagesHandler.add(PendingRequestUtils.INSTANCE);

        prayerWallUtils = new PrayerWallUtils(this);
        multiCampusUtils = new MulticampusUtils(this);

        downloadManager = new DownloadManager(this);
        THubManager.INSTANCE.onCreate();

        // Built after the download manager, through the overridable createChurchAreaBuilder.
        churchAreaBuilder = createChurchAreaBuilder();

        // Started only after downloadManager and gcmServerUtilities are assigned, because the
        // thread uses both.
        asyncInitialization();

        mApplicationLifecycleObserver = new ApplicationLifecycleObserver(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(mApplicationLifecycleObserver);

        //We use this callback to track the activity count for out logic for background calls
        mActivityCounterActivityCallback = new ActivityCounterActivityCallback(this);
        registerActivityLifecycleCallbacks(mActivityCounterActivityCallback);

        mAudioPlayerActivityCallback = new AudioPlayerActivityCallback(this);
        registerActivityLifecycleCallbacks(mAudioPlayerActivityCallback);

        stats = new Stats(this);
        registerActivityLifecycleCallbacks(stats);

        // Each time the process comes to the foreground, the current church is refreshed through
        // the church view model.
        mApplicationLifecycleObserver.getForeground().observeForever( isForeground -> {
            if (isForeground) {
                ChurchRepository.getChurchViewModel().refreshChurch();
            }
        });
    }

    public void reportHomeOrFavoritesChanges() {
        // The server ping needs a non-blank registration token, but the app data is saved either
        // way.
        new Thread(() -> {
            final String gcmId = FCMSession.getRegistrationToken(this);
            //Notify the server of the change in favorites
            if (StringUtils.isNotBlank(gcmId)) {
                gcmServerUtilities.ping(gcmId);
            }
            AppsUserDataRepository.INSTANCE.saveAppDataAsync();
        }).start();
    }

    public void setCurrentChurch(@Nullable Church church) {
        String churchId = getHomeChurchId();
        // Saves only a non-null church whose id differs from the stored home id, so the download
        // manager is updated only on a real change.
        if (church != null && !church.getId().equals(churchId)) {
            saveHomeChurch(church);
        }
    }

    public void setExited() {
        mActivityCounterActivityCallback.setExited();
    }

    /**
     * Hook for the new favorites list; does nothing by default.
     * Override this to be notified of the favorites
     * @param favs New favorites
     */
    public void setFavorite(@NonNull List<FavChurch> favs) {
    }

    public void showChurchOfflineDialog(LibAbstractActivity activity) {
        // Opens the offline screen and finishes the calling activity.
        activity.startActivity(new Intent(this, OfflineChurchActivity.class));
        activity.finish();
    }

    public void syncAudioPlayer(@NotNull LibAbstractActivity activity) {
        // Replays a resume event to the audio player callback so it syncs with the given activity.
        mAudioPlayerActivityCallback.onActivityResumed(activity);
    }

}
