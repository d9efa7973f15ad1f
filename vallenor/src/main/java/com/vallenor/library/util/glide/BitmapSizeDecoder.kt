/*
 * Reads only an image file's pixel size: decode fills a BitmapFactory.Options with the bounds
 * without allocating pixels, and OptionsSizeResourceTranscoder then turns it into a Size.
 */
package com.vallenor.library.util.glide

import android.graphics.BitmapFactory
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import java.io.File

/**
 * Decode [BitmapFactory.Options] from a [File] using [BitmapFactory.decodeFile].
 * [BitmapFactory.Options.inJustDecodeBounds] will be set to `true`.
 */
class BitmapSizeDecoder : ResourceDecoder<File, BitmapFactory.Options> {
    /**
     * Accepts every file, including files that are not images.
     */
    override fun handles(source: File, options: Options) = true

    override fun decode(source: File, width: Int, height: Int, options: Options): Resource<BitmapFactory.Options> {
        val bitmapOptions = BitmapFactory.Options()
        bitmapOptions.inJustDecodeBounds = true
        // The returned bitmap is ignored because only the bounds are wanted; the requested width
        // and height are unused. If decoding fails, outWidth and outHeight are left at -1.
        BitmapFactory.decodeFile(source.absolutePath, bitmapOptions)
        return SimpleResource(bitmapOptions)
    }

    companion object {
        private val DEBUG = false
        private val TAG = BitmapSizeDecoder::class.java.simpleName
    }
}
