package com.tonyodev.fetch2core;

/**
 * Stand-in for Fetch2's one-result callback, which no registry serves: the type of the lambdas that
 * Fetch.enqueue takes (com.vallenor.library.downloadManager.DownloadManager.download).
 */
public interface Func<R> {
    void call(R result);
}
