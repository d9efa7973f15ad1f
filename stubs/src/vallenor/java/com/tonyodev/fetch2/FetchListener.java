package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.DownloadBlock;

import java.util.List;

/**
 * Stand-in for Fetch2's listener, which no registry serves: the callbacks that
 * com.vallenor.library.downloadManager.DownloadManager implements. Fetch calls them on the main thread. The
 * stand-in reports added, queued, waiting for network, started, progress, completed, cancelled and error; it has
 * no pause, resume, remove or delete, and fetches each file in one block.
 */
public interface FetchListener {
    void onAdded(Download download);

    /** {@code waitingOnNetwork}: the download waits for a network it may use. */
    void onQueued(Download download, boolean waitingOnNetwork);

    void onWaitingNetwork(Download download);

    void onStarted(Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks);

    void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks);

    /** {@code etaInMilliSeconds} is -1 while the size is unknown. */
    void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    void onCompleted(Download download);

    void onError(Download download, Error error, Throwable throwable);

    void onPaused(Download download);

    void onResumed(Download download);

    void onCancelled(Download download);

    void onRemoved(Download download);

    void onDeleted(Download download);
}
