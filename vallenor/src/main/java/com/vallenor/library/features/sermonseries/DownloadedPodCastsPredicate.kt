package com.vallenor.library.features.sermonseries

import android.os.Handler
import android.os.Looper
import androidx.core.util.Predicate
import androidx.lifecycle.LiveData
import com.tonyodev.fetch2.Status
import com.vallenor.library.LibApplication
import com.vallenor.library.downloadManager.db.DownloadItem
import com.vallenor.library.model.PodCast

/**
 * Keeps the podcasts whose audio has been downloaded completely. The downloaded URLs are followed
 * from the download database for as long as the app runs.
 */
class DownloadedPodCastsPredicate : Predicate<PodCast> {

    override fun test(t: PodCast): Boolean {
        // A podcast without an audio URL never counts as downloaded.
        val url = t.audioURL ?: return false
        // Locked because the set is rewritten by the main-thread observer.
        return synchronized(downloadedUrls) { downloadedUrls.contains(url) }
    }

    init {
        // Every new predicate asks; repeats stop at the identity check.
        startFollowingDownloads()
    }

    companion object {
        private val TAG = DownloadedPodCastsPredicate::class.java.simpleName
        private const val DEBUG = false

        private val downloadedUrls = HashSet<String>()
        /** The downloads followed: the app's download manager's (a new church or manager gives new ones). */
        @Volatile
        private var following: LiveData<List<DownloadItem>>? = null

        private fun updateDownloads(items: List<DownloadItem>?) {
            synchronized(downloadedUrls) {
                // Cleared and refilled, so the set mirrors the latest list; a null list empties
                // it.
                downloadedUrls.clear()
                items?.forEach { item ->
                    val url = item.url
                    // Only completed downloads count; queued or failed ones do not.
                    if (url != null && item.downloadStatus == Status.COMPLETED.value) {
                        downloadedUrls.add(url)
                    }
                }
            }
        }

        /** Follows the downloads of the app's download manager, unless already following them. */
        @JvmStatic
        fun startFollowingDownloads() {
            // With no download manager nothing is followed and the set keeps its contents.
            val downloads = LibApplication.getInstance().downloadManager?.allDownloads ?: return
            // The same LiveData instance means it is already followed.
            if (following === downloads) return
            following = downloads
            val follow = Runnable {
                // An observer of a replaced LiveData stays attached, but the identity check makes
                // it ignore updates.
                downloads.observeForever { items -> if (following === downloads) updateDownloads(items) }
            }
            // LiveData may only be observed from the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) follow.run() else Handler(Looper.getMainLooper()).post(follow)
        }
    }
}
