package com.vallenor.library.util.glide

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.HttpUrlFetcher
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import com.vallenor.library.repository.HttpClientFactory
import java.io.InputStream

/**
 * Glide's loader of web images, fetching each from [HttpClientFactory.serverUrl] of its address (the loopback
 * stand-in when `vallenor.server` is set; else the address itself); the cache key stays the image's own URL.
 * Registered by [SizeGlideModule] in place of Glide's own [HttpGlideUrlLoader].
 */
class ServerGlideUrlLoader : ModelLoader<GlideUrl, InputStream> {

    override fun buildLoadData(model: GlideUrl, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream> {
        // Only the fetch address changes; the model's headers are passed on with it.
        val target = GlideUrl(HttpClientFactory.serverUrl(model.toStringUrl()), Headers { model.headers })
        // The original model stays the cache key, so cached images keep matching the image URL;
        // the timeout is 2500 ms when the option is unset.
        return ModelLoader.LoadData(model, HttpUrlFetcher(target, options.get(HttpGlideUrlLoader.TIMEOUT) ?: 2500))
    }

    /**
     * Accepts every GlideUrl, so all web images go through this loader.
     */
    override fun handles(model: GlideUrl): Boolean = true

    class Factory : ModelLoaderFactory<GlideUrl, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<GlideUrl, InputStream> = ServerGlideUrlLoader()

        /**
         * Nothing to release, since the loaders hold no state.
         */
        override fun teardown() {
        }
    }
}
