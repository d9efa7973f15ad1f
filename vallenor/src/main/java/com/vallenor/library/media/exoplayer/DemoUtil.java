/*
 * Lazily builds one database provider, one media download cache, one download manager and one
 * download notification helper, and hands the same instances to every caller in the process. Every
 * getter is static synchronized, so all share the class monitor and concurrent first calls build
 * each object only once. getDownloadManager calls getDatabaseProvider and getDownloadCache while
 * holding that monitor, which Java allows because the lock is reentrant, so the cache and the
 * manager share one database provider. Playback of downloaded media reads that cache through
 * buildReadOnlyCacheDataSource.
 */
package com.vallenor.library.media.exoplayer;

import android.content.Context;

import androidx.media3.common.util.UnstableApi;
import androidx.media3.database.DatabaseProvider;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadNotificationHelper;

import java.io.File;
import java.util.concurrent.Executors;

/**
 * The app-wide ExoPlayer download objects, built on first use: a cache of downloaded media in the
 * app's files, the download manager that fills it and the helper for its notifications.
 */
@UnstableApi
public final class DemoUtil {

    /** The channel ExoPlayerDownloadService registers for its notifications. */
    public static final String DOWNLOAD_NOTIFICATION_CHANNEL_ID = "download_channel";
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";

    private static DatabaseProvider databaseProvider;
    private static Cache downloadCache;
    private static DownloadManager downloadManager;
    private static DownloadNotificationHelper downloadNotificationHelper;

    private DemoUtil() {
    }

    public static synchronized DownloadNotificationHelper getDownloadNotificationHelper(Context context) {
        if (downloadNotificationHelper == null) {
            downloadNotificationHelper = new DownloadNotificationHelper(context.getApplicationContext(), DOWNLOAD_NOTIFICATION_CHANNEL_ID);
        }
        return downloadNotificationHelper;
    }

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            final Context appContext = context.getApplicationContext();
            // Two fixed threads run the download work, and plain HTTP is the upstream from which
            // media is fetched into the cache.
            downloadManager = new DownloadManager(appContext, getDatabaseProvider(appContext), getDownloadCache(appContext),
                    new DefaultHttpDataSource.Factory(), Executors.newFixedThreadPool(2));
        }
        return downloadManager;
    }

    public static synchronized Cache getDownloadCache(Context context) {
        if (downloadCache == null) {
            final Context appContext = context.getApplicationContext();
            // The app's external files directory is used when present; it is null when shared
            // storage is unavailable, and the internal files directory takes its place. Media3
            // allows only one SimpleCache per folder at a time, so a second cache on this folder
            // would fail while this one lives.
            final File directory = new File(appContext.getExternalFilesDir(null) != null
                    ? appContext.getExternalFilesDir(null) : appContext.getFilesDir(), DOWNLOAD_CONTENT_DIRECTORY);
            // NoOpCacheEvictor never evicts, so downloaded content stays until it is removed
            // through the download manager.
            downloadCache = new SimpleCache(directory, new NoOpCacheEvictor(), getDatabaseProvider(appContext));
        }
        return downloadCache;
    }

    /** Reads from the cache, and from upstream what the cache lacks, without writing to the cache. */
    public static CacheDataSource.Factory buildReadOnlyCacheDataSource(DataSource.Factory upstreamFactory, Cache cache) {
        // A null write sink turns off cache writes, so streaming through this factory does not
        // fill the download cache; FLAG_IGNORE_CACHE_ON_ERROR sends reads to upstream when reading
        // the cache fails.
        return new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

    private static synchronized DatabaseProvider getDatabaseProvider(Context context) {
        if (databaseProvider == null) {
            databaseProvider = new StandaloneDatabaseProvider(context.getApplicationContext());
        }
        return databaseProvider;
    }
}
