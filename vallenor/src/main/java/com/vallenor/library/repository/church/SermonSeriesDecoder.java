/*
 * Decodes one sermon-series feed. It finds or creates the church's series-list area keyed by the
 * feed id from "feedSettings", then builds a SermonSeriesArea for each item in "series.items" and
 * registers it on the church. It also flags whether each series has downloaded items, and finally
 * hands the whole list to the list area as its data. It runs as an executor task submitted by the
 * app-feeds decoder and writes straight into the shared Church object.
 */
package com.vallenor.library.repository.church;

import android.util.Log;

import com.vallenor.library.LibApplication;
import com.vallenor.library.area.AbstractStylableFeedArea;
import com.vallenor.library.area.SermonSeriesArea;
import com.vallenor.library.area.SermonSeriesListArea;
import com.vallenor.library.downloadManager.DownloadManager;
import com.vallenor.library.model.Church;
import com.vallenor.library.repository.IOUtils;
import com.vallenor.library.repository.ListResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public class SermonSeriesDecoder implements Runnable {
    private final String TAG = ChurchDecoder.class.getSimpleName();
    private final static boolean DEBUG = false;

    private final IOUtils loader;
    private final Church church;
    private final String url;
    private final IOUtils.SOURCE source;

    public SermonSeriesDecoder(final IOUtils loader, final ExecutorService executor,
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

            String feedId = "";
            SermonSeriesListArea sermonSeriesList = null;
            final JSONObject feedSettings = content.optJSONObject("feedSettings");
            if (feedSettings != null) {
                feedId = feedSettings.optString("id");
                // Reusing an existing list area with this feed id keeps a repeated load from
                // adding a second list; only a new area gets its title and display settings here.
                sermonSeriesList = this.church.getSermonSeriesListArea(feedId);
                if (sermonSeriesList == null) {
                    // For feed id "abc" the new area's id is "appfeed/serieslist/abc".
                    sermonSeriesList = new SermonSeriesListArea(this.church, "appfeed/serieslist/" + feedId);

                    sermonSeriesList.setAppFeedId(feedId);
                    sermonSeriesList.setShowInMoreMenu(false);
                    sermonSeriesList.setShowInMoreList(false);
                    sermonSeriesList.setDisplayType(AbstractStylableFeedArea.DISPLAY_TYPE.LIST);
                    // getString throws on a missing title, which ends the whole run before the
                    // area is added.
                    sermonSeriesList.setTitle(feedSettings.getString("title"));

                    this.church.addArea(sermonSeriesList, -1);
                }
            }

            // Without feedSettings there is no list area to hold the series, so the items are not
            // decoded at all and only a warning is logged.
            if (sermonSeriesList != null) {
                final JSONObject sermonSeries = content.optJSONObject("series");
                if (sermonSeries != null) {
                    try {
                        JSONArray items = sermonSeries.optJSONArray("items");
                        if (items != null) {
                            List seriesAreas = new ArrayList<>();
                            final DownloadManager downloadManager = LibApplication.getInstance().getDownloadManager();
                            for (int j = 0; j < items.length(); j++) {
                                JSONObject item = items.getJSONObject(j);
                                final String id = item.optString("id");
                                // Items with an empty or missing id are skipped, so the list can
                                // be shorter than items.length().
                                if (id.length() > 0) {
                                    final SermonSeriesArea sermons = new SermonSeriesArea(this.church, id, feedId);
                                    sermons.initFromJSON(item);
                                    sermons.setShowInMoreMenu(false);
                                    sermons.setShowInMoreList(false);

                                    seriesAreas.add(sermons);
                                    this.church.addArea(sermons, -1);

                                    // The flag is set when the download manager's count for this
                                    // church id and series id is above zero.
                                    final boolean hasDownloadedPodcast = downloadManager.countDownloadedItemsInAreaByStatus(this.church.getId(), sermons.getId()) > 0;
                                    sermons.setHasDownloadedPodcasts(hasDownloadedPodcast);

                                }
                            }

                            // The current time and the count of collected series go with the list,
                            // e.g. 3 valid items out of 4 give a size of 3. If an item throws
                            // first, setData is skipped, but areas already added to the church
                            // stay.
                            sermonSeriesList.setData(new ListResult<>(seriesAreas, new Date(), seriesAreas.size()));
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                Log.w(TAG, "SermonSeriesDecoder() sermonSEriesList JSON without feedSettings object. Url: " + this.url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
