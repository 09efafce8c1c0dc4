package com.renrovan.aics.thirdtool.htmlspanner;

import android.content.res.Resources;

/** Sizes for views made in code. */
public class ViewUtil {

    /**
     * Uses the system display density and rounds. For example, 8 dp at density 2.75 gives 22 px.
     */
    public static int dpToPixel(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
