// Stand-in for the ypx image picker's (com.ypx.imagepicker, not served) drawable helper, with the member the
// customer service calls, written from that call.
package com.ypx.imagepicker.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class PCornerUtils {

    /** A rounded rectangle of one colour with a stroke of another. */
    public static Drawable cornerDrawableAndStroke(int color, int radius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
}
