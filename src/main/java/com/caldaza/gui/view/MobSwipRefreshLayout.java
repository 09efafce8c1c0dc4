package com.caldaza.gui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Pull to refresh around a tab page's WebView. */
public class MobSwipRefreshLayout extends SwipeRefreshLayout {
    /**
     * Adds nothing to SwipeRefreshLayout; its name is what the layouts use.
     */
    public MobSwipRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
