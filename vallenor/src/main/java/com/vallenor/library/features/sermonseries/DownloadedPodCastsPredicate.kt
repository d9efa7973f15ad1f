package com.vallenor.library.features.sermonseries

import android.os.Handler
import android.os.Looper
import androidx.core.util.Predicate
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
        val url = t.audioURL ?: return false
        return synchronized(downloadedUrls) { downloadedUrls.contains(url) }
    }

    init {
        startFollowingDownloads()
    }

    companion object {
        private val TAG = DownloadedPodCastsPredicate::class.java.simpleName
        private const val DEBUG = false

        private val downloadedUrls = HashSet<String>()
        @Volatile
        private var following = false

        private fun updateDownloads(items: List<DownloadItem>?) {
            synchronized(downloadedUrls) {
                downloadedUrls.clear()
                items?.forEach { item ->
                    val url = item.url
                    if (url != null && item.downloadStatus == Status.COMPLETED.value) {
                        downloadedUrls.add(url)
                    }
                }
            }
        }

        private fun startFollowingDownloads() {
            if (following) return
            following = true
            val follow = Runnable {
                LibApplication.getInstance().downloadManager.allDownloads.observeForever { items -> updateDownloads(items) }
            }
            // LiveData may only be observed from the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) follow.run() else Handler(Looper.getMainLooper()).post(follow)
        }
    }
}
