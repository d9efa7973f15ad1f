/*
 * Turns the area type strings read from a church document into area objects, and fills in standard
 * areas once the church has loaded. buildArea maps each recognised type, including several alias
 * and detail types, to one area class and returns null for anything else, so callers must drop
 * unknown entries. cleanUpChurchAfterLoad looks up each standard area by its type constant used as
 * an id, and creates only the ones still missing, so areas the document already defined win over
 * these defaults. Each default area goes through addAreaToChurch, so a subclass can change where
 * the defaults are placed.
 */
package com.vallenor.library;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vallenor.library.area.AboutUsArea;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.area.AlertsArea;
import com.vallenor.library.area.BibleArea;
import com.vallenor.library.area.BlogsArea;
import com.vallenor.library.area.DownloadsArea;
import com.vallenor.library.area.EventsArea;
import com.vallenor.library.area.GivingArea;
import com.vallenor.library.area.GivingHistoryArea;
import com.vallenor.library.area.GroupsChatsArea;
import com.vallenor.library.area.HomeArea;
import com.vallenor.library.area.LinkArea;
import com.vallenor.library.area.LiveStreamVideoArea;
import com.vallenor.library.area.MoreArea;
import com.vallenor.library.area.MultiCampusArea;
import com.vallenor.library.area.NotesArea;
import com.vallenor.library.area.NotificationsGroupsDialogArea;
import com.vallenor.library.area.NotificationsSettingsArea;
import com.vallenor.library.area.PageLayoutArea;
import com.vallenor.library.area.PageViewArea;
import com.vallenor.library.area.PeopleGroupsArea;
import com.vallenor.library.area.PhotosArea;
import com.vallenor.library.area.PodCastsArea;
import com.vallenor.library.area.PrayerWallArea;
import com.vallenor.library.area.SermonSeriesListArea;
import com.vallenor.library.area.ServicesArea;
import com.vallenor.library.area.SettingsArea;
import com.vallenor.library.area.ShareUsArea;
import com.vallenor.library.area.UserDetailsArea;
import com.vallenor.library.area.UserProfileArea;
import com.vallenor.library.area.VideosArea;
import com.vallenor.library.features.settings.SettingsFragment;
import com.vallenor.library.model.Church;

import org.w3c.dom.Element;

/**
 * Builds the areas of a church from the area types of the church document, and adds the areas every
 * church has (more, share, settings, user profile, giving…) once the church is loaded.
 * White-label applications may extend it and return their subclass from
 * LibApplication.createChurchAreaBuilder().
 */
public class ChurchAreaBuilder<A extends LibApplication> {

    private static final String TAG = ChurchAreaBuilder.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Type strings that have no area-class constant of their own; the first six all build a
     * LinkArea that receives the matched type.
     */
    public static final String LINK_AREA_TYPE = "link";
    public static final String INSTAGRAM_AREA_TYPE = "instagram";
    public static final String TWITTER_AREA_TYPE = "twitter";
    public static final String GIVE_AREA_TYPE = "give";
    public static final String SPOTIFY_AREA_TYPE = "spotify";
    public static final String FACEBOOK_AREA_TYPE = "facebook";
    public static final String PEOPLE_GROUPS_AREA_TYPE = "peoplegroups";
    public static final String GROUPS_CHATS_AREA_TYPE = "chats";
    /**
     * Matched in buildArea, and also used as both type and id of the default downloads area in
     * cleanUpChurchAfterLoad.
     */
    public static final String DOWNLOADS_AREA_TYPE = "downloads";

    /**
     * Typed to the application subclass so extending builders can call its methods without casts;
     * this class only stores it.
     */
    protected final A application;

    public ChurchAreaBuilder(@NonNull A application) {
        this.application = application;
    }

    /**
     * Called once for each church object created; nothing to do by default.
     */
    public void configureChurchAfterCreation(@NonNull Church church) {
    }

    /**
     * Called after a church has been loaded: adds the areas every church has when the church
     * document did not define them.
     */
    public void cleanUpChurchAfterLoad(@NonNull Church church) {
        // The lookup is by id, with the type constant used as the id, so a document area with that
        // id suppresses the default whatever its own type is.
        if (church.getAreaById(MoreArea.AREA_TYPE) == null) {
            // The more area comes from a static factory on its class rather than a constructor,
            // unlike the other defaults.
            addAreaToChurch(church, MoreArea.getDefault(church));
        }
        if (church.getAreaById(ShareUsArea.AREA_TYPE) == null) {
            // Built through the Kotlin companion object of ShareUsArea rather than a constructor.
            addAreaToChurch(church, ShareUsArea.Companion.newInstance(church));
        }
        if (church.getAreaById(SettingsArea.AREA_SETTINGS_TYPE) == null) {
            // Type and id are both the settings type constant, which matches the id checked just
            // above.
            addAreaToChurch(church, new SettingsArea<SettingsFragment>(church, SettingsArea.AREA_SETTINGS_TYPE, SettingsArea.AREA_SETTINGS_TYPE));
        }
        if (church.getAreaById(UserProfileArea.AREA_USER_PROFILE_TYPE) == null) {
            addAreaToChurch(church, new UserProfileArea(church));
        }
        if (church.getAreaById(UserDetailsArea.AREA_USER_DETAILS_TYPE) == null) {
            addAreaToChurch(church, new UserDetailsArea(church));
        }
        if (church.getAreaById(GivingArea.AREA_GIVING_TYPE) == null) {
            addAreaToChurch(church, new GivingArea(church));
        }
        if (church.getAreaById(GivingHistoryArea.AREA_GIVING_HISTORY_TYPE) == null) {
            addAreaToChurch(church, new GivingHistoryArea(church));
        }
        if (church.getAreaById(NotificationsSettingsArea.AREA_TYPE) == null) {
            addAreaToChurch(church, new NotificationsSettingsArea(church));
        }
        if (church.getAreaById(NotificationsGroupsDialogArea.AREA_SHOW_NOTIFICATIONS_GROUPS_DIALOG_TYPE) == null) {
            addAreaToChurch(church, new NotificationsGroupsDialogArea(church));
        }
        // Downloads uses the builder's own DOWNLOADS_AREA_TYPE as both type and id, so the default
        // it creates has the id this check looks for.
        if (church.getAreaById(DOWNLOADS_AREA_TYPE) == null) {
            addAreaToChurch(church, new DownloadsArea(church, DOWNLOADS_AREA_TYPE));
        }
    }

    /**
     * @return false when an area kept from an earlier load must be built again
     */
    public boolean isValidArea(@NonNull Church church, @NonNull AbstractArea area) {
        // Compares by reference, so an area passes only when it was built for this exact Church
        // object; after a reload into a new Church instance every earlier area fails, even when
        // the church id is the same.
        return area.getChurch() == church;
    }

    /**
     * Builds the area of the given type.
     *
     * @param element the area element of the church document (null for areas built from other
     *                elements, like services); the decoder reads it into the area afterwards
     * @return the new area, or null for an unknown type
     */
    @Nullable
    public AbstractArea buildArea(@NonNull Church church, @Nullable String type, @NonNull String id, @Nullable Element element) {
        // A missing type yields null just like an unknown type, but without the warning logged in
        // the default branch.
        if (type == null) {
            return null;
        }
        // String switch matching uses equals, so it is case-sensitive; several cases share one
        // class, so passing EventsArea.EVENT_MAP_AREA_NAME still builds an EventsArea with the
        // caller's id.
        switch (type) {
            case HomeArea.AREA_TYPE:
            case HomeArea.DETAILS_AREA_TYPE:
            case HomeArea.CONTACT_AREA_TYPE:
            case HomeArea.SERVICES_AREA_TYPE:
                // The type is not passed on, so these four variants are built alike and differ
                // only in the id given.
                return new HomeArea(church, id);
            case EventsArea.AREA_TYPE:
            case EventsArea.EVENT_DETAIL_AREA_NAME:
            case EventsArea.EVENT_MAP_AREA_NAME:
                return new EventsArea(church, id);
            case AlertsArea.AREA_TYPE:
            // A literal alias with no constant, building the same class as the alerts type.
            case "inbox":
                return new AlertsArea(church, id);
            case BlogsArea.AREA_TYPE:
                return new BlogsArea(church, id);
            case PodCastsArea.AREA_TYPE:
            case PodCastsArea.AREA_TYPE_ALT:
            case PodCastsArea.DETAIL_AREA_TYPE:
            case PodCastsArea.AUDIO_PLAYER_AREA_TYPE:
                return new PodCastsArea(church, id);
            case VideosArea.AREA_TYPE:
            case VideosArea.VIDEO_DETAIL_AREA_TYPE:
                return new VideosArea(church, id);
            case PhotosArea.AREA_TYPE:
            case "photoalbum-detail":
            case "photoalbum-viewer":
                return new PhotosArea(church, id);
            case BibleArea.AREA_TYPE:
                return new BibleArea(church, id);
            case NotesArea.AREA_TYPE:
                return new NotesArea(church, id);
            case PrayerWallArea.AREA_TYPE:
            case "prayerwall-detail":
                return new PrayerWallArea(church, id);
            case PageLayoutArea.AREA_TYPE:
                return new PageLayoutArea(church, id);
            case PageViewArea.AREA_TYPE:
                return new PageViewArea(church, id);
            case AboutUsArea.AREA_TYPE:
                return new AboutUsArea(church, id);
            case MoreArea.AREA_TYPE:
                return new MoreArea(church, id);
            case MultiCampusArea.AREA_TYPE:
                // Multi-campus, settings and link areas are the only ones here that receive the
                // type as well as the id.
                return new MultiCampusArea(church, type, id);
            case LiveStreamVideoArea.AREA_TYPE:
                return new LiveStreamVideoArea(church, id);
            case ServicesArea.AREA_TYPE:
                return new ServicesArea(church, id);
            case SettingsArea.AREA_SETTINGS_TYPE:
                return new SettingsArea<SettingsFragment>(church, type, id);
            case ShareUsArea.AREA_TYPE:
                return new ShareUsArea(church, id);
            case DOWNLOADS_AREA_TYPE:
                return new DownloadsArea(church, id);
            case GivingArea.AREA_GIVING_TYPE:
                // These giving, account and notification areas take no id argument, so the id read
                // from the document is not passed to them.
                return new GivingArea(church);
            case GivingHistoryArea.AREA_GIVING_HISTORY_TYPE:
                return new GivingHistoryArea(church);
            case UserProfileArea.AREA_USER_PROFILE_TYPE:
                return new UserProfileArea(church);
            case UserDetailsArea.AREA_USER_DETAILS_TYPE:
                return new UserDetailsArea(church);
            case NotificationsSettingsArea.AREA_TYPE:
                return new NotificationsSettingsArea(church);
            case NotificationsGroupsDialogArea.AREA_SHOW_NOTIFICATIONS_GROUPS_DIALOG_TYPE:
                return new NotificationsGroupsDialogArea(church);
            case SermonSeriesListArea.AREA_TYPE:
                return new SermonSeriesListArea(church, id);
            case PEOPLE_GROUPS_AREA_TYPE:
                return new PeopleGroupsArea(church, id);
            case GROUPS_CHATS_AREA_TYPE:
                return new GroupsChatsArea(church, id);
            case LINK_AREA_TYPE:
            case INSTAGRAM_AREA_TYPE:
            case TWITTER_AREA_TYPE:
            case GIVE_AREA_TYPE:
            case SPOTIFY_AREA_TYPE:
            case FACEBOOK_AREA_TYPE:
                // One class serves all six link-like types, and because the type is passed on, the
                // built area still receives which one matched.
                return new LinkArea(church, type, id);
            default:
                // Unknown types are logged and yield null, so callers must skip the entry rather
                // than add null to the church.
                Log.w(TAG, "buildArea() unknown area type: " + type + " id: " + id);
                return null;
        }
    }

    /**
     * Appends the area to the areas of the church.
     */
    public void addAreaToChurch(@NonNull Church church, @NonNull AbstractArea area) {
        // Passes -1 as the position to Church.addArea; since cleanUpChurchAfterLoad adds every
        // default through this method, overriding it changes where all of them land.
        church.addArea(area, -1);
    }
}
