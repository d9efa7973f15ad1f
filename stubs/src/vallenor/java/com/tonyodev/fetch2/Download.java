package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch2's Download, which no registry serves: the state of one download at the moment Fetch reported
 * it to a FetchListener (a snapshot, so it can be read on any thread).
 */
public class Download {
    private final String url;
    private final Status status;
    private final long downloaded;
    private final long total;
    private final Error error;

    Download(String url, Status status, long downloaded, long total, Error error) {
        this.url = url;
        this.status = status;
        this.downloaded = downloaded;
        this.total = total;
        this.error = error;
    }

    public String getUrl() {
        return url;
    }

    public Status getStatus() {
        return status;
    }

    /** Bytes written to the file so far. */
    public long getDownloaded() {
        return downloaded;
    }

    /** The file's size in bytes, -1 while unknown. */
    public long getTotal() {
        return total;
    }

    /** Why the download failed; null unless its status is FAILED. */
    public Error getError() {
        return error;
    }
}
