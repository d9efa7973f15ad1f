package com.vallenor.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Image helpers: a coloured circle and JPEG files. */
public final class ImageUtils {

    private static final int JPEG_QUALITY = 90;

    private ImageUtils() {
    }

    /** A filled circle (an oval when width != height) of the given size in dp and colour. */
    public static Drawable drawCircle(Context context, int widthDp, int heightDp, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        // Sizes are in pixels: 24dp at density 2.0 gives 48.
        circle.setSize(Math.round(widthDp * density), Math.round(heightDp * density));
        return circle;
    }

    /** Writes the bitmap to the file as a JPEG, replacing its content. */
    public static void saveAsJPG(Bitmap bitmap, File file) throws IOException {
        // Opening the stream empties an existing file before the JPEG is written.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is on the 0 to 100 scale; compress reports a failed encoding by returning
            // false.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("Could not encode " + file);
            }
        }
    }
}
