package com.vallenor.library.util.glide

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Size
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.GlideModule
import java.io.File
import java.io.InputStream

/**
 * Lets Glide load an image's pixel size (`Glide.with(…).as(Size::class.java)`, BannerHelper's size
 * probe): a cached file is decoded to its BitmapFactory bounds, which are turned into a [Size].
 * Glide finds it through the manifest: a `meta-data` entry named after this class with the value
 * "GlideModule". Web images are fetched through [ServerGlideUrlLoader].
 */
@Suppress("DEPRECATION")
class SizeGlideModule : GlideModule {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Prepended so that File sources reach this decoder before Glide's own file decoders; with
        // the transcoder below it forms the File → Options → Size path.
        registry.prepend(File::class.java, BitmapFactory.Options::class.java, BitmapSizeDecoder())
        registry.register(BitmapFactory.Options::class.java, Size::class.java, OptionsSizeResourceTranscoder())
        // Replaces rather than adds: every GlideUrl load, whatever the resource type, goes through
        // ServerGlideUrlLoader.
        registry.replace(GlideUrl::class.java, InputStream::class.java, ServerGlideUrlLoader.Factory())
    }
}
