package com.vallenor.library.features.livestream

/**
 * The live-stream feed server, JSON (RetrofitServiceBuilder.liveStreamService).
 */
interface LiveStreamService
