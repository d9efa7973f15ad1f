package com.vallenor.library.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.vallenor.library.model.Church;
import com.vallenor.library.repository.ChurchRepository;

/**
 * Paints views in the colours of the current church (its theme colour and a black or white
 * complement that stays readable on it) and converts dip/sp sizes to pixels.
 */
public class ThemeHelper {

    private static final float SMALL_CORNER_RADIUS_DIP = 4;
    private static final float BIG_CORNER_RADIUS_DIP = 8;
    private static final float SHADOW_ELEVATION_DIP = 4;

    private final Context context;

    public ThemeHelper(@NonNull Context context) {
        this.context = context;
    }

    /** Uses the system display metrics, so it works before any activity or application exists. */
    public static float dipToPixels(float dip) {
        // For example, 4 dip at density 3.0 gives 12 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, Resources.getSystem().getDisplayMetrics());
    }

    public static float dipToPixels(int dip) {
        return dipToPixels((float) dip);
    }

    public static float spToPixels(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    /** The resource id an attribute of the context's theme points to, or 0 when it points nowhere. */
    public static int getResIdFromAttribute(@NonNull Context context, int attr) {
        // 0 is never a valid attribute id, so it is answered without a lookup.
        if (attr == 0) {
            return 0;
        }
        final TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        // Stays 0 when the attribute is not set in the theme or holds a plain value rather than a
        // resource reference.
        return typedValue.resourceId;
    }

    public static BitmapTransformation getCenterCropTransformation() {
        return new CenterCrop();
    }

    public static BitmapTransformation getSmallRoundedCornersTransformation() {
        // The cast truncates: 4 dip at density 1.5 gives 6 pixels, and at 2.625 gives 10.
        return new RoundedCorners((int) dipToPixels(SMALL_CORNER_RADIUS_DIP));
    }

    public static BitmapTransformation getBigRoundedCornersTransformation() {
        return new RoundedCorners((int) dipToPixels(BIG_CORNER_RADIUS_DIP));
    }

    /** Indicator and selected text in the church colour, other tabs grey. */
    public static void setTabLayoutChurchTheme(@Nullable Church church, @NonNull Resources resources, @Nullable TabLayout tabLayout) {
        // Either one null leaves the tabs as they are.
        if (church == null || tabLayout == null) {
            return;
        }
        final int themeColor = church.getThemeColor();
        tabLayout.setSelectedTabIndicatorColor(themeColor);
        // The first colour is for unselected tabs, the second for the selected one.
        tabLayout.setTabTextColors(Color.GRAY, themeColor);
    }

    /** Black on light colours, white on dark ones. */
    @ColorInt
    private static int complementaryColor(@ColorInt int color) {
        return ColorUtil.isDarkColor(color) ? Color.WHITE : Color.BLACK;
    }

    @ColorInt
    private int getThemeColor() {
        // Read on every call, so each paint uses the church that is current at that moment.
        final Church church = ChurchRepository.getCurrentChurch();
        if (church != null) {
            return church.getThemeColor();
        }
        // Without a church the theme's colorPrimary applies, and black when that does not resolve
        // to a resource.
        final int resId = getResIdFromAttribute(context, android.R.attr.colorPrimary);
        return resId != 0 ? context.getColor(resId) : Color.BLACK;
    }

    public void setChurchThemeColor(TextView... views) {
        final int themeColor = getThemeColor();
        for (TextView view : views) {
            if (view != null) {
                view.setTextColor(themeColor);
            }
        }
    }

    public void setDialogTitlesTextColor(TextView... views) {
        setChurchThemeColor(views);
    }

    /** Filled buttons: church colour as background, the complement as text and icon colour. */
    public void setChurchButtonInverseTheme(Button... buttons) {
        final int themeColor = getThemeColor();
        for (Button button : buttons) {
            // Null buttons are skipped inside setButtonTheme.
            setButtonTheme(button, themeColor, complementaryColor(themeColor), null);
        }
    }

    /** Transparent buttons: no fill, text, icon and stroke in the church colour. */
    public void setChurchTransparentButtonTheme(Button... buttons) {
        final int themeColor = getThemeColor();
        for (Button button : buttons) {
            setButtonTheme(button, Color.TRANSPARENT, themeColor, themeColor);
        }
    }

    /**
     * Sets the background; a null text colour means the complement of the background, a null
     * stroke colour means no stroke.
     */
    public void setButtonTheme(@Nullable Button button, @ColorInt int backgroundColor, @Nullable Integer textColor,
                               @Nullable Integer strokeColor) {
        if (button == null) {
            return;
        }
        // An explicit text colour wins; otherwise the complement keeps the label readable on the
        // fill.
        final int text = textColor != null ? textColor : complementaryColor(backgroundColor);
        // A tint keeps the button's own background drawable and only recolours it.
        button.setBackgroundTintList(ColorStateList.valueOf(backgroundColor));
        button.setTextColor(text);
        // Other buttons get only the background and text colour.
        if (button instanceof MaterialButton) {
            final MaterialButton materialButton = (MaterialButton) button;
            // The icon follows the text colour so both match.
            materialButton.setIconTint(ColorStateList.valueOf(text));
            if (strokeColor != null) {
                materialButton.setStrokeColor(ColorStateList.valueOf(strokeColor));
                // 1 dip, truncated: 2 pixels at density 2.625.
                materialButton.setStrokeWidth((int) dipToPixels(1));
            } else {
                // Width 0 also removes a stroke left by an earlier call on the same button.
                materialButton.setStrokeWidth(0);
            }
        }
    }

    public void setChurchInputLayoutThemeColor(TextInputLayout... layouts) {
        final ColorStateList themeColor = ColorStateList.valueOf(getThemeColor());
        for (TextInputLayout layout : layouts) {
            if (layout != null) {
                layout.setBoxStrokeColorStateList(themeColor);
                layout.setHintTextColor(themeColor);
            }
        }
    }

    /** Accepts the bar itself or a container holding it (wait-spinner includes). */
    public void setProgressBarTheme(@Nullable View view) {
        // Searches depth-first and themes only the first bar found.
        final ProgressBar progressBar = findProgressBar(view);
        if (progressBar != null) {
            final ColorStateList themeColor = ColorStateList.valueOf(getThemeColor());
            // Both tints are set so both determinate and indeterminate bars take the colour.
            progressBar.setIndeterminateTintList(themeColor);
            progressBar.setProgressTintList(themeColor);
        }
    }

    @Nullable
    private static ProgressBar findProgressBar(@Nullable View view) {
        if (view instanceof ProgressBar) {
            return (ProgressBar) view;
        }
        if (view instanceof android.view.ViewGroup) {
            final android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                final ProgressBar found = findProgressBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setBackgroundShadowedColor(@Nullable View view) {
        setBackgroundShadowedColor(getThemeColor(), view);
    }

    /** Fills the view with the colour and lifts it a little so it stands out on the same colour. */
    public void setBackgroundShadowedColor(@ColorInt int color, @Nullable View view) {
        if (view == null) {
            return;
        }
        // Tinting recolours the existing background, so a view without one shows no fill.
        view.setBackgroundTintList(ColorStateList.valueOf(color));
        view.setElevation(dipToPixels(SHADOW_ELEVATION_DIP));
        // Text views also get the complement so their text stays readable on the fill.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(complementaryColor(color));
        }
    }

    public void setComplementaryTextColor(@ColorInt int backgroundColor, @Nullable TextView view) {
        if (view != null) {
            view.setTextColor(complementaryColor(backgroundColor));
        }
    }
}
