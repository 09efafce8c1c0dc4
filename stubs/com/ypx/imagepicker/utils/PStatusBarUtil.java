// Stand-in for the ypx image picker's (com.ypx.imagepicker, not served) status-bar helper, with the member the
// customer service's screens call, written from that call.
package com.ypx.imagepicker.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class PStatusBarUtil {

    /** Colours the status bar, hides it in full-screen landscape, and picks dark or light icons. */
    @SuppressWarnings("deprecation")
    public static void setStatusBar(Activity activity, int color, boolean isFullScreen, boolean darkIcons) {
        if (isFullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
