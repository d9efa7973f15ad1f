package com.vallenor.library.features.livestream

import retrofit2.http.GET
import retrofit2.http.Url

/**
 * The live-stream feed server, JSON (RetrofitServiceBuilder.liveStreamService).
 */
interface LiveStreamService {
    /**
     * The feed at [url], the church's live-streams URL.
     */
    @GET
    suspend fun getLiveStreams(@Url url: String): LivestreamFeedResponseDTO
}
