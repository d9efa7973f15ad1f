package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import okhttp3.OkHttpClient;

/**
 * Stand-in for Fetch2's configuration, which no registry serves: how many downloads run at once (1 unless set) and
 * the downloader they go through (a plain OkHttp client unless set).
 */
public class FetchConfiguration {
    final Context context;
    final int downloadConcurrentLimit;
    final OkHttpDownloader httpDownloader;

    private FetchConfiguration(Builder builder) {
        context = builder.context;
        downloadConcurrentLimit = builder.downloadConcurrentLimit;
        // Unset, this stub uses a plain OkHttp client; Fetch2 uses its HttpUrlConnection
        // downloader.
        httpDownloader = builder.httpDownloader != null ? builder.httpDownloader
                : new OkHttpDownloader(new OkHttpClient());
    }

    public static class Builder {
        private final Context context;
        private int downloadConcurrentLimit = 1;
        private OkHttpDownloader httpDownloader;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setDownloadConcurrentLimit(int downloadConcurrentLimit) {
            this.downloadConcurrentLimit = Math.max(1, downloadConcurrentLimit);
            return this;
        }

        public Builder setHttpDownloader(OkHttpDownloader httpDownloader) {
            this.httpDownloader = httpDownloader;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
