package com.vallenor.library.util.glide

import android.graphics.BitmapFactory
import android.util.Size
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder

/**
 * Transcodes [BitmapFactory.Options] into [Size].
 *
 * Intended as partner to [BitmapSizeDecoder]. Note:
 * if [BitmapFactory.Options.inJustDecodeBounds] isn't set to `true` during decoding, the values may be zero.
 */
class OptionsSizeResourceTranscoder : ResourceTranscoder<BitmapFactory.Options, Size> {

    override fun transcode(toTranscode: Resource<BitmapFactory.Options>, options: Options): Resource<Size> {
        val bitmapOptions = toTranscode.get()
        // Width and height come straight from the decoded header; they stay zero or negative if
        // the bounds pass failed.
        val size = Size(bitmapOptions.outWidth, bitmapOptions.outHeight)
        return SimpleResource(size)
    }

    companion object {
        private val DEBUG = false
        private val TAG = OptionsSizeResourceTranscoder::class.java.simpleName

    }
}
