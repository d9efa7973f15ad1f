/*
 * Keeps Church objects in a weak-keyed cache by id and fills them with data by running a
 * ChurchDecoder on a new thread pool for each load. The caller blocks for up to a fixed time while
 * the decoder runs. createChurch hands out the cached or new instance. loadChurchInfo and
 * loadChurchFull bring it to a required load level, and the full load also turns on notifications
 * and stats. loadChurchLogoBitmap builds on these to fetch a logo through Glide, falling back to a
 * bundled icon. loadSettings fills a Config from the first settings document that can be read.
 */
package com.vallenor.library.repository

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log

import com.bumptech.glide.Glide
import com.vallenor.library.Config
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.analytics.Stats
import com.vallenor.library.model.Church
import com.vallenor.library.model.Church.LOAD_LEVEL
import com.vallenor.library.repository.IOUtils.SOURCE
import com.vallenor.library.repository.church.AutoShutdownThreadPoolExecutor
import com.vallenor.library.repository.church.ChurchDecoder
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.util.StringUtils
import com.vallenor.library.viewmodel.ChurchViewModel

import java.util.WeakHashMap
import java.util.concurrent.TimeUnit

/**
 * Maintains cached versions of [Church]
 */
object ChurchRepository {
    private val TAG = ChurchRepository::class.java.simpleName
    private const val DEBUG = false
    /**
     * Passed to awaitAutoShutdownAndTermination. Once this time has passed, loadChurch still
     * judges success by the load level the church actually reached.
     */
    private const val MAX_CHURCH_LOADING_TIME_SECONDS = 10
    private val mContext = LibApplication.getInstance() as LibApplication

    @JvmStatic
    val churchViewModel = ChurchViewModel(mContext)

    // stores decoded church data, using weak references means we won't persist keys between invocations
    // but won't leak any memory either
    private val mChurchCache = WeakHashMap<String, Church>()

    /**
     * Returns the same instance for an id while it stays cached, which lets loadChurch serialize
     * loads by locking on it. configureChurchAfterCreation runs on every call, including cache
     * hits.
     */
    @JvmStatic
    fun createChurch(churchId: String): Church {
        var church = mChurchCache[churchId]
        if (church == null) {
            church = Church(churchId)
            mChurchCache[churchId] = church
        }
        mContext.churchAreaBuilder.configureChurchAfterCreation(church)
        return church
    }

    /**
     * The church currently held by churchViewModel, or null when it holds none.
     */
    @JvmStatic
    val currentChurch: Church? get() = churchViewModel.church.value

    /**
     * Returns the same church object on success. It returns null when the pool reports no new
     * content, when the church ends below requiredLoadLevel, or when any exception is thrown. The
     * loading flag is cleared in finally on every path.
     */
    private fun loadChurch(church: Church, source: SOURCE, requiredLoadLevel: LOAD_LEVEL): Church? {
        // Concurrent loads of one instance run one after another, and the later one decodes again
        // rather than reusing the earlier result.
        synchronized(church) {
            try {
                church.setLoading(true)
                // A fresh pool is made per call, sized processors + 1 (9 threads on 8 cores). The
                // same pool is handed to the decoder.
                val threadPool = AutoShutdownThreadPoolExecutor.newFixedThreadPool(
                    Runtime.getRuntime().availableProcessors() + 1
                )
                // When the device is offline, whatever source was asked for is replaced with
                // CACHED_CONTENT_ONLY.
                @Suppress("NAME_SHADOWING")
                val source = if (!DeviceUtil.isOnline(mContext)) {
                    // we're offline
                    SOURCE.CACHED_CONTENT_ONLY
                } else {
                    source
                }
                val church_decoder = ChurchDecoder(
                    mContext.loader,
                    threadPool,
                    church,
                    source,
                    requiredLoadLevel
                )
                // Submitting and then waiting makes this call block the caller for up to
                // MAX_CHURCH_LOADING_TIME_SECONDS.
                threadPool.submit(church_decoder)

                // wait for all jobs to finish
                threadPool.awaitAutoShutdownAndTermination(
                    MAX_CHURCH_LOADING_TIME_SECONDS.toLong(),
                    TimeUnit.SECONDS
                )
                // Levels are compared by enum ordinal, so their declaration order is their rank.
                // Requiring FULL_LOADED when only ONLY_INFO was reached returns null.
                if (threadPool.isNoNewContent || church.getLoadLevel().ordinal < requiredLoadLevel.ordinal) {
                    // no content could be loaded or some error occured
                    return null
                }

                // Clean up (fill in values from current Church)
                mContext.churchAreaBuilder.cleanUpChurchAfterLoad(church)
                return church
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            } finally {
                church.setLoading(false)
            }
        }
    }

    /**
     * Every side effect below happens only after a successful full load. On null nothing is
     * enabled or logged.
     */
    @JvmStatic
    fun loadChurchFull(church: Church, source: SOURCE): Church? {
        val loaded = loadChurch(church, source, LOAD_LEVEL.FULL_LOADED)
        if (loaded != null) {
            // initialize if loading was successful
            loaded.setEnabledNotifications(true)
            mContext.stats.initAPIKey(loaded.getFlurryAPIKey())
            Stats.logHomeChurch(church)
        }
        return loaded
    }

    /**
     * Loads only a NOT_LOADED church. A church at any other level comes back as is, with no decode
     * and no network use.
     */
    @JvmStatic
    fun loadChurchInfo(church: Church, source: SOURCE): Church? {
        if (church.getLoadLevel() === LOAD_LEVEL.NOT_LOADED) {
            return loadChurch(church, source, LOAD_LEVEL.ONLY_INFO)
        }
        return church
    }

    /**
     * Uses the current church unchanged when the id matches; otherwise it loads info, which can
     * block up to the loading timeout. Glide's submit().get() also blocks the calling thread. Any
     * failure, a missing church or a blank logo URL yields the bundled notification icon.
     */
    @JvmStatic
    fun loadChurchLogoBitmap(churchId: String): Bitmap {
        val church =
            if (churchId == currentChurch?.id) currentChurch
            else loadChurchInfo(createChurch(churchId), SOURCE.ANY_CACHED_THEN_NETWORK_CONTENT)
        if (church != null && StringUtils.isNotBlank(church.getLogoURL())) {
            try {
                return Glide.with(mContext).asBitmap().load(church.getLogoURL()).submit().get()
            } catch (e: Exception) {
            }
        }
        return BitmapFactory.decodeResource(
            mContext.resources, R.drawable.ic_notification_icon
        )
    }

    // Every church uses the bundled notification icon
    @JvmStatic
    fun loadChurchNotificationIconBitmap(churchId: String?): Bitmap {
        return BitmapFactory.decodeResource(
            mContext.resources, R.drawable.ic_notification_icon
        )
    }

    /**
     * Tries each URL of R.array.url_settings in order and stops at the first attempt that finishes
     * without an exception. A failed attempt is logged and the next URL tried. Fields assigned
     * before a later step threw stay set on config.
     */
    @JvmStatic
    fun loadSettings(config: Config): Config {
        val baseUrls = mContext.resources.getStringArray(R.array.url_settings)
        for (baseUrl in baseUrls) {
            try {
                val configdoc = mContext.loader.getXMLContent(
                    baseUrl,
                    SOURCE.NETWORK_CONTENT_FALLSBACK_TO_CACHE
                )
                config.baseUrl = configdoc.getAttribute("BaseAPIUrl")
                // "{id}" becomes a positional format slot and http becomes https, so a value
                // ending "/{id}" ends "/%1$s" instead.
                config.infoUrl = configdoc.getAttribute("InfoUrl")
                    .replace("{id}", "%1\$s")
                    .replace("http://", "https://")
                if (configdoc.hasAttribute("SearchPageImageUrls")) {
                    // Comma-separated. Each entry is trimmed of spaces and control characters
                    // (anything <= ' '), so "a.jpg, b.jpg" gives ["a.jpg", "b.jpg"]. Empty entries
                    // are kept.
                    val urls = configdoc
                        .getAttribute("SearchPageImageUrls")
                        .split(",").toTypedArray()
                    for (i in urls.indices) {
                        urls[i] = urls[i].trim { it <= ' ' }
                    }
                    config.setSearchBackgrounds(urls)
                }
                // we have loaded a config, success
                break
            } catch (e: java.lang.Exception) {
                Log.e(TAG, "loadSettings() url: $baseUrl", e)
            }
        }
        return config
    }

    /**
     * Later createChurch calls build new instances. Church objects already held elsewhere keep
     * their data.
     */
    fun clearChurchCache() {
        mChurchCache.clear()
    }
}
