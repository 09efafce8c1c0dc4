// Stand-in for the ypx image picker's (com.ypx.imagepicker, not served) screen helpers, with the members the
// customer service's screens call, written from those calls.
package com.ypx.imagepicker.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class CommonUtil {

    /** Lets a landscape screen draw under the display cutout. */
    public static void setNoLimitScreen(Activity activity, boolean isLandscape) {
        if (isLandscape && android.os.Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }

    /** Keeps content clear of the navigation bar: at the bottom in portrait, at the sides in landscape. */
    public static void setSafeArea(View view, boolean isLandscape, int navigationBarHeight) {
        if (isLandscape) {
            view.setPadding(navigationBarHeight, view.getPaddingTop(), navigationBarHeight, view.getPaddingBottom());
        } else {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), navigationBarHeight);
        }
    }

    /** In landscape, side padding of the navigation bar's height while the bar shows, none while hidden. */
    public static void setSafeAreaWithNavigationBar(ViewGroup view, boolean isLandscape, boolean navigationBarShown) {
        if (!isLandscape) {
            return;
        }
        int id = view.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int height = navigationBarShown && id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
        view.setPadding(height, view.getPaddingTop(), height, view.getPaddingBottom());
    }

    /** Whether ExoPlayer is on the class path. */
    public static boolean hasContainExoPlayerClass() {
        try {
            Class.forName("com.google.android.exoplayer2.ExoPlayer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
