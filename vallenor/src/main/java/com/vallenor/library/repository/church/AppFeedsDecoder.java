/*
 * Reads an app-feeds JSON document from a URL through the given loader and fans it out. Each entry
 * of its "feeds" array that has a "feedUrl" string becomes a new SermonSeriesDecoder task on the
 * same executor, sharing this decoder's loader, church and source. The areas are built in those
 * tasks, so run returns once submission is done, not once the series are decoded.
 */
package com.vallenor.library.repository.church;

import com.vallenor.library.model.Church;
import com.vallenor.library.repository.IOUtils;

import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppFeedsDecoder implements Runnable {
    private final String TAG = ChurchDecoder.class.getSimpleName();
    private final static boolean DEBUG = false;

    private final IOUtils loader;
    private final Church church;
    private final String url;
    private final ExecutorService executorService;
    private final IOUtils.SOURCE source;

    public AppFeedsDecoder(IOUtils loader, ExecutorService executorService,
                              Church church, String url, IOUtils.SOURCE source) {
        this.loader = loader;
        this.executorService = executorService;
        this.church = church;
        this.url = url;
        this.source = source;
    }

    @Override
    public void run() {
        JSONObject content;
        try {
            content = loader.getJSONContent(url, this.source, null);
            JSONArray feeds = content.optJSONArray("feeds");

            if (feeds != null) {
                for (int i = 0; i < feeds.length(); i++) {
                    JSONObject group = feeds.getJSONObject(i);
                    try {
                        // A missing or non-string feedUrl throws here and is caught per entry, so
                        // a bad entry skips only itself while the loop goes on.
                        String feedUrl = group.getString("feedUrl");
                        this.executorService.submit(new SermonSeriesDecoder(this.loader, this.executorService, this.church, feedUrl, this.source));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
