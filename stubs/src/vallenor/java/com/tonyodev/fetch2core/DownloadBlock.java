package com.tonyodev.fetch2core;

/**
 * Stand-in for Fetch2's DownloadBlock (a part of a download fetched on its own), which no registry serves. The
 * stand-in fetches each file in one piece, so it reports no blocks; FetchListener's signatures name the type.
 */
public interface DownloadBlock {
}
