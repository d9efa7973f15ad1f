package com.tonyodev.fetch2okhttp;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Stand-in for Fetch2's OkHttp downloader, which no registry serves: the OkHttp client that Fetch's downloads go
 * through (the app passes its shared client, so they take the same route as its other requests).
 */
public class OkHttpDownloader {
    private final OkHttpClient client;

    public OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    /** A GET of {@code url}, not yet run. */
    public Call newCall(String url) {
        return client.newCall(new Request.Builder().url(url).build());
    }
}
