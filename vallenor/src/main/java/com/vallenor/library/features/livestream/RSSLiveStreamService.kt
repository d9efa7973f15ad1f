package com.vallenor.library.features.livestream

/**
 * The live-stream feed server, XML (RetrofitServiceBuilder.rssLiveStreamService).
 */
interface RSSLiveStreamService
