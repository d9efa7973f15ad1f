/*
 * Loads a JSON list of notification groups for one church, decodes each entry of its "groups"
 * array into a NotificationGroup and adds it to the church. Each group's enabled flag comes from
 * the saved settings for that church, which are read once per run before the loop.
 */
package com.vallenor.library.repository.church;

import com.vallenor.library.LibApplication;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.NotificationGroup;
import com.vallenor.library.repository.IOUtils;

import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationsGroupDecoder implements Runnable {
    private final String TAG = ChurchDecoder.class.getSimpleName();
    private final static boolean DEBUG = false;

    private final LibApplication mContext = LibApplication.getInstance();

    private final IOUtils loader;
    private final Church church;
    private final String url;
    private final IOUtils.SOURCE source;

    public NotificationsGroupDecoder(final IOUtils loader, final ExecutorService executorService,
                              final Church church, final String url, final IOUtils.SOURCE source) {
        this.loader = loader;
        this.church = church;
        this.url = url;
        this.source = source;
    }

    @Override
    public void run() {
        JSONObject content;
        try {
            content = loader.getJSONContent(this.url, this.source, null);
            final JSONArray groups = content.optJSONArray("groups");

            if (groups != null) {

                // Fetched only when a groups array exists; membership of a group's id in this set
                // decides its enabled flag.
                final Set<String> enabledIds = this.mContext.getSettingsUtils().getChurchGroupNotifications(this.church.getId());

                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.getJSONObject(i);
                    // Entries that decodeGroup returns null for are skipped. An exception from
                    // getJSONObject or the settings lookup lands in the outer catch and stops the
                    // remaining entries.
                    NotificationGroup g = NotificationGroup.decodeGroup(group);
                    if (g != null) {
                        g.setEnabledNotifications(enabledIds.contains(g.getId()));
                        this.church.addNotificationGroup(g);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
