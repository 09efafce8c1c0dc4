/*
 * A ViewPager whose touch handling can be switched off: with paging disabled it neither intercepts
 * nor consumes touches, so swipes go to its children and never change the page, while
 * setCurrentItem still works.
 */
package com.caldaza.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** The dashboard's pager: swiping between pages can be turned off (when no tabs show). */
public class CaldaZaViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public CaldaZaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so when paging is off the pager's own gesture tracking never sees
        // the event.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
