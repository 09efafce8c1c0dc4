/*
 * Null-tolerant view setters for the diagnose screen's code, plus a test for the main thread.
 */
package com.renrovan.aics.diagnose.utils;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** View setters for the diagnose screen; a view that is absent from the layout (null) or of another kind is skipped. */
public class UiUtils {

    public static boolean isMainThread() {
        // True only on the thread whose looper is the main looper; a thread without a looper gets
        // null and so false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void setViewText(View view, CharSequence text) {
        // instanceof is false for null, so this one check covers both an absent view and a view
        // that is not a TextView.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public static void setViewTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setViewImage(View view, Drawable drawable) {
        // Only an ImageView takes a drawable as its image; any other view, or null, is left as it
        // is.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        }
    }

    public static void setViewBackground(View view, Drawable drawable) {
        // Any View takes a background, so only null needs checking here.
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
