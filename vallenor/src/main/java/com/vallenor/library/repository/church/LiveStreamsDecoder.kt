/*
 * Loads the live streams for one church and adds them to that church; it is meant to run as a
 * Runnable on a worker thread. Only a Right result has its items added, one by one in list order.
 * A Left result or a null item list adds nothing, and any exception is printed rather than
 * propagated.
 */
package com.vallenor.library.repository.church

import arrow.core.Either
import com.vallenor.library.features.livestream.LiveStreamRepository
import com.vallenor.library.model.Church
import com.vallenor.library.repository.IOUtils
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.runBlocking

class LiveStreamsDecoder(
    loader: IOUtils,
    xs: ExecutorService?,
    val church: Church,
    val url: String,
    val source: IOUtils.SOURCE
) : Runnable {

    @Suppress("PrivatePropertyName", "ConstPropertyName")
    companion object {
        private val TAG: String = LiveStreamsDecoder::class.java.simpleName
        private const val DEBUG = false
    }

    private val repository = LiveStreamRepository

    override fun run() {
        // Blocks the thread running this Runnable until the repository call and the additions
        // finish.
        runBlocking {
            try {
                repository.getAllLiveStreams(church, url).let { either ->
                    if (either is Either.Right) {
                        either.value.items?.let { list ->
                            for (liveStream in list) {
                                church.addLiveStream(liveStream)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
