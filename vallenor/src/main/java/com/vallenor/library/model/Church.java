/*
 * Keeps everything decoded for one church, from contact details, images, theme colours and giving
 * settings to campuses, notification groups, live streams, slide-out cards, custom labels,
 * external apps and areas. From these it derives display values such as the full address, map
 * position, colour filters and home area. Scalar values go through plain setters and getters,
 * while the collections are copy-on-write lists or synchronized maps, so each single call on one
 * of them is atomic. Steps that touch several things at once (reset, adding or deleting areas,
 * rebuilding the sorted notification groups) hold contentLock. Only loadLevel and loading are
 * volatile, so load progress is seen across threads without a lock.
 */
package com.vallenor.library.model;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.vallenor.library.LibApplication;
import com.vallenor.library.R;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.area.SermonSeriesListArea;
import com.vallenor.library.externalapps.ExternalApp;
import com.vallenor.library.repository.HttpClientFactory;
import com.vallenor.library.util.ColorUtil;
import com.vallenor.library.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One church (or campus) of the app: its info, theme, settings and areas. The church-info XML
 * fills it through the setters (see ChurchDecoder); the areas live in an {@link AreaIndex}.
 * Getters are read from Java and, as properties, from Kotlin.
 */
public class Church {

    /**
     * How much of the church has been loaded; the ordinals are compared, so keep the order.
     */
    public enum LOAD_LEVEL {
        /**
         * isLoaded compares ordinals: NOT_LOADED is 0, ONLY_INFO 1 and FULL_LOADED 2. A new level
         * must go at the place that matches how much it loads, or it would count as loaded or not
         * loaded wrongly.
         */
        NOT_LOADED, ONLY_INFO, FULL_LOADED
    }

    /**
     * Labels a church may rename (slide-out menu "labels" and the app-name settings).
     */
    public enum CUSTOM_LABEL {
        /**
         * The constant names are the keys themselves, matched through name() in find, so renaming
         * a constant changes which key it answers to.
         */
        giving, settings, close, wallLikeButtonText, wallLikeCountText;

        /**
         * The label with that key, or null for keys that are not known.
         */
        public static CUSTOM_LABEL find(String key) {
            // A null key gives null. Otherwise the key is trimmed and compared ignoring case, so "
            // WallLikeButtonText " finds wallLikeButtonText, while an unknown key such as "donate"
            // runs through all five values and gives null.
            if (key == null) return null;
            for (CUSTOM_LABEL label : values()) {
                if (label.name().equalsIgnoreCase(key.trim())) return label;
            }
            return null;
        }
    }

    /**
     * One campus of a multi-campus church.
     */
    public static class MultiCampusMember {
        /**
         * The id and name are fixed at construction; only the notification flag changes later, and
         * it starts false.
         */
        private final String churchId;
        private final String name;
        private boolean enabledNotifications;

        public MultiCampusMember(String churchId, String name) {
            this.churchId = churchId;
            this.name = name;
        }

        public String getChurchId() {
            return churchId;
        }

        public String getName() {
            return name;
        }

        public boolean isEnabledNotifications() {
            return enabledNotifications;
        }

        public void setEnabledNotifications(boolean enabledNotifications) {
            this.enabledNotifications = enabledNotifications;
        }

        @Override
        public String toString() {
            // Returns just the name, so a list of campuses shown through toString displays their
            // names.
            return name;
        }
    }

    private final String id;
    /**
     * Created once with this church passed in and never replaced; reset only clears it.
     */
    private final AreaIndex areaIndex = new AreaIndex(this);
    /**
     * Guards the areas and groups. Not the church itself: ChurchRepository holds the church's
     * monitor while the decoders fill it on other threads.
     */
    private final Object contentLock = new Object();

    // load state
    private volatile LOAD_LEVEL loadLevel = LOAD_LEVEL.NOT_LOADED;
    /**
     * Volatile like loadLevel, so a loader on one thread and a reader on another see the latest
     * flag without taking a lock.
     */
    private volatile boolean loading;
    /**
     * Neither this nor loading, loadLevel or enabledNotifications is touched by reset or
     * resetValues.
     */
    private Date updated;

    // identity
    private String name;
    private String organizationId;
    private String locationId;
    private String flurryAPIKey;

    // contact / info
    private String address1;
    private String address2;
    private String postalCode;
    private String city;
    private String state;
    private String country;
    private String phone;
    private String email;
    private String appSupportEmail;
    private String appWebsiteUrl;
    private String website;
    private String appDownloadLink;
    private String facebookUser;
    private String twitterUser;
    private String youTubeUser;
    private String denomination;
    private String description;
    private String aboutAppDescription;
    private String latitude;
    private String longitude;
    private boolean noPhysicalAddress;
    private boolean displayServices;
    private boolean recentActShowPopupOptions;
    private boolean showOnboardingMessage;
    private boolean facebookLoginEnabled;
    private boolean googleLoginEnabled;
    private boolean disableGive;
    private boolean moderateNewPrayerWallPosts;
    /**
     * A Boolean rather than a boolean, so three states exist: true, false, and null for not given.
     * resetValues sets it back to null.
     */
    private Boolean useExternalBrowser;

    // images
    private String logoURL;
    private String navLogoURL;
    private String bannerURL;
    private String aboutUsURL;
    private String contactUsURL;
    private Date lastPhotosUpdate;

    // theme
    private int themeColor;
    private int navBarColor;
    private int tabBarBackgroundColor;
    private int tabBarActiveIconColor;
    private int tabBarIconColor;
    private boolean disableSlideoutMenu;

    // give
    private boolean showFloatingGiveButton;
    private String floatingGiveButtonIcon;
    private String textToGiveLabel;
    private String floatingButtonGiveLabel;
    private String textToGiveNumber;
    private String floatingButtonGiveURL;
    private String givingTabURL;
    private String givingAreaId;

    // multi-campus
    private final List<MultiCampusMember> members = new CopyOnWriteArrayList<>();
    private String membersMenuTitle;
    private String masterCampusId;
    private boolean initializedMulticampus;

    // notifications
    private boolean enabledNotifications = true;
    private final List<NotificationGroup> notificationGroups = new CopyOnWriteArrayList<>();
    private Date notificationGroupsLastUpdate;
    private Date notificationGroupsLastDialog;

    // areas / live streams / menu
    private String homeAreaId;
    private String liveStreamsUrl;
    /**
     * LinkedHashMap keeps live streams in the order they were first added; the synchronized
     * wrapper makes each put and get atomic.
     */
    private final Map<String, LiveStream> liveStreams = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<TutorialCard> tutorialCards = new CopyOnWriteArrayList<>();
    private boolean customCards;
    /**
     * An EnumMap keyed by the label, wrapped so that single puts, gets and removes are atomic.
     */
    private final Map<CUSTOM_LABEL, String> customLabels = Collections.synchronizedMap(new EnumMap<>(CUSTOM_LABEL.class));
    private final List<ExternalApp> externalApps = new CopyOnWriteArrayList<>();

    public Church(String id) {
        this.id = id;
        // The constructor runs the same scalar reset as reset does, so a new church already has
        // the default theme colours from resources.
        resetValues();
    }

    // ---------------------------------------------------------------------------------------
    // identity / load state

    public String getId() {
        return id;
    }

    public Context getContext() {
        // Every church answers with the same application instance, not a context of its own.
        return LibApplication.getInstance();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public LOAD_LEVEL getLoadLevel() {
        return loadLevel;
    }

    public void setLoaded(LOAD_LEVEL loadLevel) {
        // A null level is stored as NOT_LOADED, so loadLevel is never null and isLoaded can call
        // ordinal on it.
        this.loadLevel = loadLevel == null ? LOAD_LEVEL.NOT_LOADED : loadLevel;
    }

    /**
     * True once the church info (at least) has been loaded.
     */
    public boolean isLoaded() {
        // NOT_LOADED gives false; ONLY_INFO and FULL_LOADED give true, since their ordinals 1 and
        // 2 are at least ONLY_INFO's 1.
        return loadLevel.ordinal() >= LOAD_LEVEL.ONLY_INFO.ordinal();
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public String getFlurryAPIKey() {
        return flurryAPIKey;
    }

    public void setFlurryAPIKey(String flurryAPIKey) {
        this.flurryAPIKey = flurryAPIKey;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    /**
     * The organization id, for calls that cannot work without one.
     *
     * @throws IllegalStateException when the church XML gave no organization id
     */
    public String requireOrganizationId() {
        // A null or blank organization id ends the call with an exception that names the church
        // id, instead of returning the value.
        if (StringUtils.isBlank(organizationId)) {
            throw new IllegalStateException("Church " + id + " has no organization id");
        }
        return organizationId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /**
     * Clears everything the church XML sets, areas included, before the XML is decoded again.
     * The id and the load level stay.
     */
    public void reset() {
        // The whole clear runs under contentLock, so addArea, deleteArea and addNotificationGroup,
        // which take the same lock, run either before or after it and never halfway through.
        synchronized (contentLock) {
            areaIndex.clear();
            homeAreaId = null;
            members.clear();
            notificationGroups.clear();
            liveStreams.clear();
            tutorialCards.clear();
            customLabels.clear();
            externalApps.clear();
            resetValues();
        }
    }

    /**
     * Sets every scalar decoded field back to null, false or its default colour. The collections
     * are cleared by reset, not here; the constructor also calls this while they are still empty.
     */
    private void resetValues() {
        name = null;
        organizationId = null;
        locationId = null;
        flurryAPIKey = null;
        address1 = null;
        address2 = null;
        postalCode = null;
        city = null;
        state = null;
        country = null;
        phone = null;
        email = null;
        appSupportEmail = null;
        appWebsiteUrl = null;
        website = null;
        appDownloadLink = null;
        facebookUser = null;
        twitterUser = null;
        youTubeUser = null;
        denomination = null;
        description = null;
        aboutAppDescription = null;
        latitude = null;
        longitude = null;
        noPhysicalAddress = false;
        displayServices = false;
        recentActShowPopupOptions = false;
        showOnboardingMessage = false;
        facebookLoginEnabled = false;
        googleLoginEnabled = false;
        disableGive = false;
        moderateNewPrayerWallPosts = false;
        useExternalBrowser = null;
        logoURL = null;
        navLogoURL = null;
        bannerURL = null;
        aboutUsURL = null;
        contactUsURL = null;
        lastPhotosUpdate = null;
        // Theme colours default to the app's colour resources, and to the literal fallbacks when
        // those cannot be read, so the colour getters return a colour even for a church whose XML
        // sets none.
        themeColor = defaultColor(R.color.themeColor, 0xFF336699);
        navBarColor = defaultColor(R.color.navBarColor, Color.WHITE);
        tabBarBackgroundColor = defaultColor(R.color.tabBarBackgroundColor, Color.WHITE);
        tabBarActiveIconColor = defaultColor(R.color.tabBarActiveIconColor, 0xFF336699);
        tabBarIconColor = defaultColor(R.color.tabBarIconColor, 0xFF888888);
        disableSlideoutMenu = false;
        showFloatingGiveButton = false;
        floatingGiveButtonIcon = null;
        textToGiveLabel = null;
        floatingButtonGiveLabel = null;
        textToGiveNumber = null;
        floatingButtonGiveURL = null;
        givingTabURL = null;
        givingAreaId = null;
        membersMenuTitle = null;
        masterCampusId = null;
        initializedMulticampus = false;
        notificationGroupsLastUpdate = null;
        notificationGroupsLastDialog = null;
        liveStreamsUrl = null;
        customCards = false;
    }

    private static int defaultColor(int colorRes, int fallback) {
        Context context = LibApplication.getInstance();
        // A null application instance yields the fallback colour without touching resources.
        if (context == null) return fallback;
        try {
            return ContextCompat.getColor(context, colorRes);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * Tells the areas that hold user content that a user signed in.
     */
    public void onUserLogin() {
        // Iterates over a copy of the area list, so areas added or removed by a callback do not
        // change which areas are visited. Only areas implementing UserProtectedContent are told.
        for (AbstractArea area : new ArrayList<>(getAreas())) {
            if (area instanceof AbstractArea.UserProtectedContent) {
                ((AbstractArea.UserProtectedContent) area).onUserLogin();
            }
        }
    }

    public void onUserLogout() {
        // Mirror of onUserLogin: the same copy-then-filter walk, calling onUserLogout instead.
        for (AbstractArea area : new ArrayList<>(getAreas())) {
            if (area instanceof AbstractArea.UserProtectedContent) {
                ((AbstractArea.UserProtectedContent) area).onUserLogout();
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // areas (kept in the AreaIndex)

    /**
     * The areas in menu order; the list is the index's own, so change it through addArea and
     * deleteArea only.
     */
    public List<AbstractArea> getAreas() {
        // Returns the index's list directly; the copies made in onUserLogin and onUserLogout are
        // what keep their loops apart from area changes.
        return areaIndex.getAreas();
    }

    /**
     * Adds an area at that position; a negative index appends.
     */
    public void addArea(AbstractArea area, int index) {
        synchronized (contentLock) {
            // Index changes go through contentLock, so they cannot interleave with reset's clear
            // of the same index.
            areaIndex.addArea(area, index);
        }
    }

    public void deleteArea(AbstractArea area) {
        // Deleting takes the same lock as adding, so the two never run on the index at once.
        synchronized (contentLock) {
            areaIndex.deleteArea(area);
        }
    }

    /**
     * The area with that id, alias, app URL or deep path ("livestream/x",
     * "appfeed/serieslist/x", "appfeed/serieslist/series/x/y"), or null.
     */
    public AbstractArea getAreaById(String id) {
        return areaIndex.<AbstractArea>getAreaById(id);
    }

    /**
     * The first area of that type (or type alias), or null.
     */
    @SuppressWarnings("unchecked")
    public <A extends AbstractArea> A getAreaByType(String type) {
        // The cast to A is unchecked and erased at runtime, so asking for the wrong subtype only
        // fails with a ClassCastException where the caller uses the result as A.
        return (A) areaIndex.<AbstractArea>getAreaByType(type);
    }

    /**
     * All areas of that type (or type alias), as a copy.
     */
    public List<AbstractArea> getAllAreaByType(String type) {
        return areaIndex.<AbstractArea>getAllAreaByType(type);
    }

    public String getHomeAreaId() {
        return homeAreaId;
    }

    public void setHomeAreaId(String homeAreaId) {
        this.homeAreaId = homeAreaId;
    }

    /**
     * The area the church opens with, or the first area when none was marked.
     */
    public AbstractArea getHomeArea() {
        // An unset home id, or one that no longer matches an area, falls back to the first area in
        // menu order. With no areas at all the result is null.
        AbstractArea home = homeAreaId != null ? getAreaById(homeAreaId) : null;
        if (home == null) {
            List<AbstractArea> areas = getAreas();
            if (!areas.isEmpty()) home = areas.get(0);
        }
        return home;
    }

    /**
     * The sermon-series list area of an app feed (an area of the church document whose directId is
     * the feed id, else the one whose id is "appfeed/serieslist/" + feedId), or null.
     */
    public SermonSeriesListArea getSermonSeriesListArea(String feedId) {
        // A null feed id returns null before any id string is built.
        if (feedId == null) return null;
        // For feedId "42", an area of the series-list type matches when its id is
        // "appfeed/serieslist/42" or its app feed id is "42". The first match in
        // getAllAreaByType's order is returned, whichever test it passed.
        String areaId = "appfeed/serieslist/" + feedId;
        for (AbstractArea area : getAllAreaByType(SermonSeriesListArea.AREA_TYPE)) {
            // The instanceof test keeps the cast from failing for any area carrying that type
            // string that is not a SermonSeriesListArea.
            if (area instanceof SermonSeriesListArea && (areaId.equals(area.getId()) || feedId.equals(((SermonSeriesListArea) area).getAppFeedId()))) {
                return (SermonSeriesListArea) area;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // live streams

    public String getLiveStreamsUrl() {
        return liveStreamsUrl;
    }

    public void setLiveStreamsUrl(String liveStreamsUrl) {
        this.liveStreamsUrl = liveStreamsUrl;
    }

    /**
     * Adds a live stream, replacing one with the same id.
     */
    public void addLiveStream(LiveStream liveStream) {
        // A null stream is ignored. Otherwise the stream's own id is the key, so adding a stream
        // whose id is already present replaces the old value but keeps its original position in
        // the map's order.
        if (liveStream == null) return;
        liveStreams.put(liveStream.getId(), liveStream);
    }

    public LiveStream getLiveStream(String directId) {
        // A null id returns null instead of being looked up.
        if (directId == null) return null;
        return liveStreams.get(directId);
    }

    // ---------------------------------------------------------------------------------------
    // contact / info

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * The non-blank address parts joined with ", " (street lines, then postal code and city,
     * state, country), or an empty string.
     */
    public String getFullAddress() {
        List<String> parts = new ArrayList<>();
        addIfNotBlank(parts, address1);
        addIfNotBlank(parts, address2);
        // Postal code and city form one part, each trimmed and joined by a space. With postal code
        // "12345" and city null this gives "12345"; with both null the empty result is skipped by
        // addIfNotBlank.
        String cityLine = ((postalCode != null ? postalCode.trim() : "") + " " + (city != null ? city.trim() : "")).trim();
        addIfNotBlank(parts, cityLine);
        addIfNotBlank(parts, state);
        addIfNotBlank(parts, country);
        // Example: address1 "1 Main St", postal code "12345", city "Springfield", country "US" and
        // the rest empty give "1 Main St, 12345 Springfield, US".
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(part);
        }
        return sb.toString();
    }

    private static void addIfNotBlank(List<String> parts, String value) {
        // Values are stored trimmed, so "  Texas " becomes "Texas".
        if (StringUtils.isNotBlank(value)) parts.add(value.trim());
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAppSupportEmail() {
        return appSupportEmail;
    }

    public void setAppSupportEmail(String appSupportEmail) {
        this.appSupportEmail = appSupportEmail;
    }

    public String getAppWebsiteUrl() {
        return appWebsiteUrl;
    }

    public void setAppWebsiteUrl(String appWebsiteUrl) {
        this.appWebsiteUrl = appWebsiteUrl;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getAppDownloadLink() {
        return appDownloadLink;
    }

    public void setAppDownloadLink(String appDownloadLink) {
        this.appDownloadLink = appDownloadLink;
    }

    public String getFacebookUser() {
        return facebookUser;
    }

    public void setFacebookUser(String facebookUser) {
        this.facebookUser = facebookUser;
    }

    public String getTwitterUser() {
        return twitterUser;
    }

    public void setTwitterUser(String twitterUser) {
        this.twitterUser = twitterUser;
    }

    public String getYouTubeUser() {
        return youTubeUser;
    }

    public void setYouTubeUser(String youTubeUser) {
        this.youTubeUser = youTubeUser;
    }

    public String getDenomination() {
        return denomination;
    }

    public void setDenomination(String denomination) {
        this.denomination = denomination;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAboutAppDescription() {
        return aboutAppDescription;
    }

    public void setAboutAppDescription(String aboutAppDescription) {
        this.aboutAppDescription = aboutAppDescription;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * The church's position, or null when the XML gave no (valid) coordinates.
     */
    public LatLng getLatLng() {
        // Both coordinates must be non-blank and must parse as doubles after trimming. " 40.7 "
        // and "-74.0" give a position, while "north" throws NumberFormatException and gives null.
        if (StringUtils.isBlank(latitude) || StringUtils.isBlank(longitude)) return null;
        try {
            return new LatLng(Double.parseDouble(latitude.trim()), Double.parseDouble(longitude.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean isNoPhysicalAddress() {
        return noPhysicalAddress;
    }

    public void setNoPhysicalAddress(boolean noPhysicalAddress) {
        this.noPhysicalAddress = noPhysicalAddress;
    }

    public boolean isDisplayServices() {
        return displayServices;
    }

    public void setDisplayServices(boolean displayServices) {
        this.displayServices = displayServices;
    }

    public boolean isRecentActShowPopupOptions() {
        return recentActShowPopupOptions;
    }

    public void setRecentActShowPopupOptions(boolean recentActShowPopupOptions) {
        this.recentActShowPopupOptions = recentActShowPopupOptions;
    }

    public boolean isShowOnboardingMessage() {
        return showOnboardingMessage;
    }

    public void setShowOnboardingMessage(boolean showOnboardingMessage) {
        this.showOnboardingMessage = showOnboardingMessage;
    }

    public boolean isFacebookLoginEnabled() {
        return facebookLoginEnabled;
    }

    public void setFacebookLoginEnabled(boolean facebookLoginEnabled) {
        this.facebookLoginEnabled = facebookLoginEnabled;
    }

    public boolean isGoogleLoginEnabled() {
        return googleLoginEnabled;
    }

    public void setGoogleLoginEnabled(boolean googleLoginEnabled) {
        this.googleLoginEnabled = googleLoginEnabled;
    }

    public boolean isDisableGive() {
        return disableGive;
    }

    public void setDisableGive(boolean disableGive) {
        this.disableGive = disableGive;
    }

    public boolean isModerateNewPrayerWallPosts() {
        return moderateNewPrayerWallPosts;
    }

    public void setModerateNewPrayerWallPosts(boolean moderateNewPrayerWallPosts) {
        this.moderateNewPrayerWallPosts = moderateNewPrayerWallPosts;
    }

    /**
     * Null when the church XML does not say; areas then keep their own setting.
     */
    public Boolean isUseExternalBrowser() {
        // Returned boxed and possibly null, so a Java caller that unboxes it straight into a
        // boolean gets a NullPointerException when the XML gave no value.
        return useExternalBrowser;
    }

    public void setUseExternalBrowser(Boolean useExternalBrowser) {
        this.useExternalBrowser = useExternalBrowser;
    }

    // ---------------------------------------------------------------------------------------
    // images

    public String getLogoURL() {
        return logoURL;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    /**
     * The navigation-bar logo, or the logo when there is none.
     */
    public String getNavLogoURL() {
        // A blank navigation logo falls back to logoURL, which may itself be null.
        return StringUtils.isNotBlank(navLogoURL) ? navLogoURL : logoURL;
    }

    public void setNavLogoURL(String navLogoURL) {
        this.navLogoURL = navLogoURL;
    }

    public String getBannerURL() {
        return bannerURL;
    }

    public void setBannerURL(String bannerURL) {
        this.bannerURL = bannerURL;
    }

    public String getAboutUsURL() {
        return aboutUsURL;
    }

    /**
     * Sets the about-us image (read as aboutUsURL).
     */
    public void setAbouUsURL(String aboutUsURL) {
        this.aboutUsURL = aboutUsURL;
    }

    public String getContactUsURL() {
        return contactUsURL;
    }

    public void setContactUsURL(String contactUsURL) {
        this.contactUsURL = contactUsURL;
    }

    public Date getLastPhotosUpdate() {
        return lastPhotosUpdate;
    }

    public void setLastPhotosUpdate(Date lastPhotosUpdate) {
        this.lastPhotosUpdate = lastPhotosUpdate;
    }

    private String[] imageURLs() {
        // These are the raw fields, so the navigation logo here is navLogoURL itself, not
        // getNavLogoURL's fallback, and unset entries are null.
        return new String[]{logoURL, navLogoURL, bannerURL, aboutUsURL, contactUsURL};
    }

    /**
     * Drops the church images from the HTTP cache, so changed images are fetched again.
     */
    public void invalidateImages() {
        HttpClientFactory.INSTANCE.invalidateCachedFile(imageURLs());
    }

    public void preloadImages() {
        // Hands the HTTP client the same five URLs that invalidateImages passes.
        HttpClientFactory.INSTANCE.preloadCachedFile(imageURLs());
    }

    // ---------------------------------------------------------------------------------------
    // theme

    @ColorInt
    public int getThemeColor() {
        return themeColor;
    }

    /**
     * Sets the theme colour (read as themeColor).
     */
    public void setThemeColorColor(@ColorInt int themeColor) {
        this.themeColor = themeColor;
    }

    /**
     * White on a dark theme colour, black on a light one.
     */
    @ColorInt
    public int getThemeComplementaryColor() {
        // Delegates to complementary: ColorUtil decides dark or light, and the result is pure
        // white or pure black.
        return complementary(themeColor);
    }

    public ColorFilter getThemeColorFilter() {
        // SRC_IN keeps the drawn shape's alpha and replaces its colour with the theme colour. A
        // new filter is built per call, so the next call picks up a changed colour.
        return new PorterDuffColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
    }

    public ColorStateList getThemeSelector() {
        // A single-colour state list that gives the same colour in every view state.
        return ColorStateList.valueOf(themeColor);
    }

    public ColorStateList getThemeComplementarySelector() {
        // Built from the white-or-black complementary of the theme colour, fresh on each call.
        return ColorStateList.valueOf(getThemeComplementaryColor());
    }

    @ColorInt
    public int getNavBarColor() {
        return navBarColor;
    }

    public void setNavBarColor(@ColorInt int navBarColor) {
        this.navBarColor = navBarColor;
    }

    public ColorFilter getNavBarColorFilter() {
        return new PorterDuffColorFilter(navBarColor, PorterDuff.Mode.SRC_IN);
    }

    @ColorInt
    public int getNavBarComplementaryColor() {
        // The same dark-or-light rule as for the theme colour, applied to the navigation-bar
        // colour.
        return complementary(navBarColor);
    }

    public ColorFilter getNavBarComplementaryColorFilter() {
        // Tints with the nav bar's white-or-black complementary colour rather than the nav bar
        // colour itself.
        return new PorterDuffColorFilter(getNavBarComplementaryColor(), PorterDuff.Mode.SRC_IN);
    }

    @ColorInt
    public int getTabBarBackgroundColor() {
        return tabBarBackgroundColor;
    }

    public void setTabBarBackgroundColor(@ColorInt int tabBarBackgroundColor) {
        this.tabBarBackgroundColor = tabBarBackgroundColor;
    }

    @ColorInt
    public int getTabBarActiveIconColor() {
        return tabBarActiveIconColor;
    }

    public void setTabBarActiveIconColor(@ColorInt int tabBarActiveIconColor) {
        this.tabBarActiveIconColor = tabBarActiveIconColor;
    }

    @ColorInt
    public int getTabBarIconColor() {
        return tabBarIconColor;
    }

    public void setTabBarIconColor(@ColorInt int tabBarIconColor) {
        this.tabBarIconColor = tabBarIconColor;
    }

    /**
     * Bottom-menu text and icon colours: the active colour when checked or selected, the icon
     * colour otherwise.
     */
    public ColorStateList getTabBarTextColorSelector() {
        // ColorStateList takes the first state set that matches, so the empty set, which matches
        // every state, must come last. A checked or selected item gets tabBarActiveIconColor, and
        // anything else gets tabBarIconColor.
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{tabBarActiveIconColor, tabBarActiveIconColor, tabBarIconColor});
    }

    public boolean isDisableSlideoutMenu() {
        return disableSlideoutMenu;
    }

    public void setDisableSlideoutMenu(boolean disableSlideoutMenu) {
        this.disableSlideoutMenu = disableSlideoutMenu;
    }

    private static int complementary(int color) {
        // Only two outcomes: white for colours ColorUtil calls dark, black for all others.
        return ColorUtil.isDarkColor(color) ? Color.WHITE : Color.BLACK;
    }

    // ---------------------------------------------------------------------------------------
    // give

    public boolean isShowFloatingGiveButton() {
        return showFloatingGiveButton;
    }

    public void setShowFloatingGiveButton(boolean showFloatingGiveButton) {
        this.showFloatingGiveButton = showFloatingGiveButton;
    }

    public String getFloatingGiveButtonIcon() {
        return floatingGiveButtonIcon;
    }

    public void setFloatingGiveButtonIcon(String floatingGiveButtonIcon) {
        this.floatingGiveButtonIcon = floatingGiveButtonIcon;
    }

    public String getTextToGiveLabel() {
        return textToGiveLabel;
    }

    public void setTextToGiveLabel(String textToGiveLabel) {
        this.textToGiveLabel = textToGiveLabel;
    }

    public String getFloatingButtonGiveLabel() {
        return floatingButtonGiveLabel;
    }

    public void setFloatingButtonGiveLabel(String floatingButtonGiveLabel) {
        this.floatingButtonGiveLabel = floatingButtonGiveLabel;
    }

    public String getTextToGiveNumber() {
        return textToGiveNumber;
    }

    public void setTextToGiveNumber(String textToGiveNumber) {
        this.textToGiveNumber = textToGiveNumber;
    }

    public String getFloatingButtonGiveURL() {
        return floatingButtonGiveURL;
    }

    public void setFloatingButtonGiveURL(String floatingButtonGiveURL) {
        this.floatingButtonGiveURL = floatingButtonGiveURL;
    }

    public String getGivingTabURL() {
        return givingTabURL;
    }

    public void setGivingTabURL(String givingTabURL) {
        this.givingTabURL = givingTabURL;
    }

    public String getGivingAreaId() {
        return givingAreaId;
    }

    public void setGivingAreaId(String givingAreaId) {
        this.givingAreaId = givingAreaId;
    }

    // ---------------------------------------------------------------------------------------
    // multi-campus

    /**
     * The campuses; the list is the church's own (the decoder clears and refills it).
     */
    public List<MultiCampusMember> getMembers() {
        // Returns the live list, not a copy. Being copy-on-write, a caller's iteration sees a
        // snapshot and is not disturbed by a concurrent refill.
        return members;
    }

    public String getMembersMenuTitle() {
        return membersMenuTitle;
    }

    public void setMembersMenuTitle(String membersMenuTitle) {
        this.membersMenuTitle = membersMenuTitle;
    }

    public String getMasterCampusId() {
        return masterCampusId;
    }

    public void setMasterCampusId(String masterCampusId) {
        this.masterCampusId = masterCampusId;
    }

    public boolean isInitializedMulticampus() {
        return initializedMulticampus;
    }

    public void setInitializedMulticampus(boolean initializedMulticampus) {
        this.initializedMulticampus = initializedMulticampus;
    }

    // ---------------------------------------------------------------------------------------
    // notifications

    public boolean isEnabledNotifications() {
        return enabledNotifications;
    }

    public void setEnabledNotifications(boolean enabledNotifications) {
        this.enabledNotifications = enabledNotifications;
    }

    public List<NotificationGroup> getNotificationGroups() {
        // Returns the live list; change it through addNotificationGroup so its order stays sorted.
        return notificationGroups;
    }

    /**
     * Adds a group, replacing one with the same id, and keeps the groups in their sort order.
     */
    public void addNotificationGroup(NotificationGroup group) {
        if (group == null) return;
        // The rebuild runs under contentLock, so two concurrent adds each start from the other's
        // result and neither is lost.
        synchronized (contentLock) {
            List<NotificationGroup> sorted = new ArrayList<>(notificationGroups);
            // remove drops an element equal to the new group by NotificationGroup's equals, so
            // adding the same group twice keeps one copy, now the new instance.
            sorted.remove(group);
            sorted.add(group);
            // Sorting uses NotificationGroup's natural order; the sorted copy then replaces the
            // contents with one clear and one addAll.
            Collections.sort(sorted);
            notificationGroups.clear();
            notificationGroups.addAll(sorted);
        }
    }

    public Date getNotificationGroupsLastUpdate() {
        return notificationGroupsLastUpdate;
    }

    public void setNotificationGroupsLastUpdate(Date notificationGroupsLastUpdate) {
        this.notificationGroupsLastUpdate = notificationGroupsLastUpdate;
    }

    public Date getNotificationGroupsLastDialog() {
        return notificationGroupsLastDialog;
    }

    public void setNotificationGroupsLastDialog(Date notificationGroupsLastDialog) {
        this.notificationGroupsLastDialog = notificationGroupsLastDialog;
    }

    // ---------------------------------------------------------------------------------------
    // slide-out menu: tutorial cards and custom labels

    /**
     * Marks that the slide-out menu comes from the church's own cards and drops the old ones.
     */
    public void initializedAsCustomCards() {
        // Because the list is cleared here, cards added afterwards with addTutorialCard are the
        // only ones in it.
        customCards = true;
        tutorialCards.clear();
    }

    public void addTutorialCard(TutorialCard card) {
        // Null cards are skipped; duplicates are kept, since the list has no uniqueness check.
        if (card != null) tutorialCards.add(card);
    }

    public List<TutorialCard> getTutorialCards() {
        return tutorialCards;
    }

    public void addCustomLabel(CUSTOM_LABEL label, String text) {
        if (label == null) return;
        // A blank text removes the label, so getCustomLabel falls back to the string resource for
        // it.
        if (StringUtils.isBlank(text)) {
            customLabels.remove(label);
        } else {
            customLabels.put(label, text);
        }
    }

    /**
     * The church's text for that label, or the given string resource when it has none.
     */
    public String getCustomLabel(CUSTOM_LABEL label, @StringRes int defaultText) {
        // A null label, a missing entry and a blank entry all end at the resource text read
        // through the application context.
        String text = label != null ? customLabels.get(label) : null;
        if (StringUtils.isNotBlank(text)) return text;
        return getContext().getString(defaultText);
    }

    // ---------------------------------------------------------------------------------------
    // external apps (from the app-URL-schemes document)

    public void setExternalApps(List<ExternalApp> apps) {
        // Replaces the list wholesale; a null argument leaves it empty.
        externalApps.clear();
        if (apps != null) externalApps.addAll(apps);
    }

    /**
     * The first external app that can open that URL, or null.
     */
    public ExternalApp getExternalAppForUrl(String url) {
        if (StringUtils.isBlank(url)) return null;
        // List order decides: when more than one app accepts the URL, the one added first wins. A
        // blank URL gives null without asking any app.
        for (ExternalApp app : externalApps) {
            if (app.isValidUrl(url)) return app;
        }
        return null;
    }

    @Override
    public String toString() {
        // For id "7", name "Grace" and a full load this gives "Church{7, Grace, FULL_LOADED}".
        // Without a name the middle part is left out, giving "Church{7, FULL_LOADED}".
        return "Church{" + id + (name != null ? ", " + name : "") + ", " + loadLevel + "}";
    }
}
