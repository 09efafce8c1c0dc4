// Stand-in for the ypx image picker's (com.ypx.imagepicker, not served) corner helper, with the member the customer
// service's screens call, written from those calls.
package com.ypx.imagepicker.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class PCornerUtils {

    /** A rounded rectangle filled with color, with a stroke of strokeWidth in strokeColor. */
    public static Drawable cornerDrawableAndStroke(int color, float radius, float strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        drawable.setStroke((int) strokeWidth, strokeColor);
        return drawable;
    }
}
