/*
 * Fetches a feed through the Retrofit live-stream service and wraps each entry as a LiveStream,
 * returning either a list result or an ErrorResult. HTTP failures and other exceptions come back
 * as Left values instead of being thrown.
 */
package com.vallenor.library.features.livestream

import arrow.core.Either
import com.vallenor.library.model.Church
import com.vallenor.library.model.LiveStream
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.repository.ListResult
import com.vallenor.library.repository.RetrofitServiceBuilder
import java.util.Date
import retrofit2.HttpException

/**
 * Loads the live streams of a church from its live-streams feed (JSON).
 */
object LiveStreamRepository {

    private val TAG = LiveStreamRepository::class.java.simpleName

    /**
     * The live streams of [church]'s feed at [url].
     */
    suspend fun getAllLiveStreams(church: Church, url: String): Either<ErrorResult, ListResult<LiveStream>> {
        return try {
            val response = RetrofitServiceBuilder.liveStreamService.getLiveStreams(url)
            // A missing livestreams list gives an empty result, not an error.
            val streams = response.livestreams.orEmpty().map { LiveStream(it) }
            // The feed's updated time becomes the result date, and the total is the number of
            // parsed streams, not the feed's own count field.
            Either.Right(ListResult(streams, Date.from(response.updated.toInstant()), streams.size))
        } catch (e: HttpException) {
            e.printStackTrace()
            // A 404 reply, for example, ends the message with "(404)."
            Either.Left(ErrorResult("Server Error", "The live streams could not be loaded (${e.code()})."))
        } catch (e: Exception) {
            e.printStackTrace()
            Either.Left(ErrorResult("Connection Error", e.localizedMessage))
        }
    }
}
