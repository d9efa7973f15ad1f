package com.vallenor.library.util.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.security.MessageDigest

/**
 * A bitmap transformation that alpha-shades the image without scaling.
 */
class AlphaTransformation
/**
 * @param context An Android context
 * @param opacity A value, in the `[0,1]` range, where `0` means the image will be invisible, and `1` means the image will be opaque
 */
(val context: Context, opacity: Float) : BitmapTransformation() {

    // Scales the [0,1] opacity onto Paint's 0..255 alpha; 0.5 gives 127 because toInt() truncates.
    // Values outside the range are not clamped here.
    private val alpha: Int = (255 * opacity).toInt()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {

        // The output keeps the source's own dimensions, ignoring outWidth and outHeight, so no
        // scaling happens.
        val bitmap = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.alpha = alpha
        canvas.drawBitmap(toTransform, 0f, 0f, paint)

        return bitmap
    }

    // Two instances compare equal when they share the same alpha, matching hashCode and the disk
    // cache key, which use the class name and the alpha.
    override fun equals(other: Any?): Boolean {
        return other is AlphaTransformation && other.alpha == alpha
    }

    override fun hashCode(): Int {
        return 31 * ID.hashCode() + alpha
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        messageDigest.update(ByteBuffer.allocate(4).putInt(alpha).array())
    }

    companion object {

        private val DEBUG = false
        private val TAG = AlphaTransformation::class.java.simpleName
        private val ID = AlphaTransformation::class.java.name
        private val ID_BYTES = ID.toByteArray(Charset.forName("UTF-8"))
    }
}
