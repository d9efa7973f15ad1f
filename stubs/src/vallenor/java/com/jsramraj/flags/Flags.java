package com.jsramraj.flags;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * Stand-in for jsramraj's Flags library, which no registry serves: the country flag shown beside each country in
 * the phone-number and country pickers (EditCoreInfoFragment, EditPersonalInfoFragment,
 * THubPhoneVerificationFragment). The flag is drawn as the country's flag emoji (its two regional indicator
 * letters), scaled to the drawable's bounds.
 */
public final class Flags {
    private static float density = 1f;

    private Flags() {
    }

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /** The flag of an ISO 3166 two-letter code; null for anything else. */
    public static Drawable forCountry(String countryCode) {
        if (countryCode == null || !countryCode.matches("[A-Za-z]{2}"))
            return null;
        String code = countryCode.toUpperCase(Locale.ROOT);
        String emoji = new String(Character.toChars(0x1F1E6 + code.charAt(0) - 'A'))
                + new String(Character.toChars(0x1F1E6 + code.charAt(1) - 'A'));
        return new FlagDrawable(emoji, Math.round(24 * density));
    }

    private static final class FlagDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String emoji;
        private final int size;

        FlagDrawable(String emoji, int size) {
            this.emoji = emoji;
            this.size = size;
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            paint.setTextSize(bounds.height() * 0.8f);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            canvas.drawText(emoji, bounds.exactCenterX(), bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2,
                    paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
