package com.vallenor.library.repository.church;

import android.util.Log;

import com.vallenor.library.externalapps.ExternalApp;
import com.vallenor.library.model.Church;
import com.vallenor.library.repository.IOUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Decodes the app-URL-schemes document into the church's external apps, the table behind
 * {@link Church#getExternalAppForUrl(String)}. The document is
 * {"apps": [{"name": "Spotify", "package": "com.spotify.music",
 *            "urlPrefixes": ["https://open.spotify.com/", "spotify:"]}, ...]};
 * an app without a name or without prefixes is skipped.
 */
public class AppURLSchemasDecoder implements Runnable {
    private final String TAG = AppURLSchemasDecoder.class.getSimpleName();
    private final static boolean DEBUG = false;

    private final IOUtils loader;
    private final Church church;
    private final String url;

    public AppURLSchemasDecoder(IOUtils loader, ExecutorService executorService, Church church, String url) {
        this.loader = loader;
        this.church = church;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            JSONObject content = loader.getJSONContent(this.url, IOUtils.SOURCE.LATEST_CONTENT, null);
            JSONArray apps = content.optJSONArray("apps");
            // A document without an "apps" array returns here and leaves the church's external
            // apps as they were.
            if (apps == null) return;

            List<ExternalApp> externalApps = new ArrayList<>();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.optJSONObject(i);
                if (app == null) continue;
                String name = app.optString("name");
                String packageName = app.optString("package");
                JSONArray prefixes = app.optJSONArray("urlPrefixes");
                // optString gives "" for a missing key, so a missing name fails the trim check
                // just like a blank one.
                if (name.trim().isEmpty() || prefixes == null || prefixes.length() == 0) continue;

                List<String> prefixList = new ArrayList<>();
                for (int j = 0; j < prefixes.length(); j++) {
                    String prefix = prefixes.optString(j).trim();
                    // Prefixes are trimmed and blank ones dropped. An app whose prefixes are all
                    // blank is skipped below.
                    if (!prefix.isEmpty()) prefixList.add(prefix);
                }
                if (prefixList.isEmpty()) continue;
                // A missing or blank package is passed as null.
                externalApps.add(new ExternalApp(name.trim(),
                        packageName.trim().isEmpty() ? null : packageName.trim(),
                        prefixList.toArray(new String[0])));
            }
            // Replaced in one call, only after the whole list is built. An exception before this
            // leaves the old apps in place.
            church.setExternalApps(externalApps);
        } catch (Exception e) {
            Log.w(TAG, "AppURLSchemasDecoder.run() EXCEPTION loading " + url, e);
        }
    }
}
