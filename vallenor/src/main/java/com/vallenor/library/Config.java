package com.vallenor.library;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Server addresses of the application. The defaults come from string resources; the settings
 * document loaded by ChurchRepository.loadSettings may replace the base and church-info URLs.
 */
public class Config {

    /**
     * Banner height as a fraction of its width (16:9).
     */
    private static final float BANNER_ASPECT_RATIO = 9f / 16f;

    private final LibApplication application;

    private String baseUrl;
    private String infoUrl;
    /**
     * Never null: setSearchBackgrounds replaces null with an empty array, so callers can iterate
     * without a check.
     */
    private String[] searchBackgrounds = new String[0];

    public Config(@NonNull LibApplication application) {
        this.application = application;
        // The defaults are read once here; later setters replace them and nothing reads the
        // resources again for these two values.
        this.baseUrl = application.getString(R.string.config_base_api_url);
        this.infoUrl = application.getString(R.string.config_church_info_url);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * @return template of the church information URL, %1$s standing for the church id
     */
    public String getInfoUrl() {
        return infoUrl;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }

    @NonNull
    public String[] getSearchBackgrounds() {
        return searchBackgrounds;
    }

    public void setSearchBackgrounds(@Nullable String[] searchBackgrounds) {
        this.searchBackgrounds = searchBackgrounds != null ? searchBackgrounds : new String[0];
    }

    /**
     * @return the URL of the church information document of the given church
     */
    @NonNull
    public String getChurchInfoUrl(@NonNull String churchId) {
        String template = infoUrl;
        // A null or blank value, such as from a settings document without it, falls back to the
        // resource template, so a URL is always built.
        if (template == null || template.trim().isEmpty()) {
            template = application.getString(R.string.config_church_info_url);
        }
        // %1$s takes the church id: a template ending in "%1$s/info" with id "42" gives a URL
        // ending in "42/info".
        return String.format(template, churchId);
    }

    @NonNull
    public String getPrayerWallPostsGetUrl(@NonNull String churchId) {
        return application.getString(R.string.config_prayerwall_posts_get_url, churchId);
    }

    @NonNull
    public String getPrayerWallCommitToPrayPostUrl() {
        return application.getString(R.string.config_prayerwall_commit_to_pray_post_url);
    }

    @NonNull
    public String getPrayerWallCreateCommentPostUrl() {
        return application.getString(R.string.config_prayerwall_create_comment_post_url);
    }

    @NonNull
    public String getPrayerWallCreatePostUrl() {
        return application.getString(R.string.config_prayerwall_create_post_url);
    }

    /**
     * @return the URL of the signed-in user's giving history
     */
    @NonNull
    public String getGivingHistoryUrl() {
        return application.getString(R.string.config_giving_history_url);
    }

    /**
     * @return the URL of the grid style document (layout JSON) of a church's list style
     */
    @NonNull
    public String getGridStyleUrl(@NonNull String churchId, @NonNull String styleId) {
        return application.getString(R.string.config_grid_style_url, churchId, styleId);
    }

    /**
     * @return the banner width in pixels: the width of the screen
     */
    public static int getBannerViewWidth(@Nullable Context context) {
        // Without a context the system resources are used, which give the default display's full
        // width rather than the window's.
        DisplayMetrics metrics = context != null ? context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * @return the banner height in pixels, keeping a 16:9 aspect ratio with the banner width
     */
    public static int getBannerViewHeight(@Nullable Context context) {
        // With a width of 1080 px the height is round(1080 × 0.5625) = round(607.5) = 608 px.
        return Math.round(getBannerViewWidth(context) * BANNER_ASPECT_RATIO);
    }
}
