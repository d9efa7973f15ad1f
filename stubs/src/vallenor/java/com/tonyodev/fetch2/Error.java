package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch2's download error, which no registry serves: why an enqueue was refused or a download failed.
 * The value is what the app stores as a DownloadItem's error code.
 */
public enum Error {
    /** A download to the same URL and file is already queued or running. */
    REQUEST_ALREADY_EXIST(1),
    /** The server answered with a status other than 2xx. */
    HTTP_NOT_SUCCESSFUL(2),
    /** The URL is not one OkHttp takes, or connecting, reading the body or writing the file failed. */
    DOWNLOAD_FAILED(3);

    private final int value;

    Error(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
