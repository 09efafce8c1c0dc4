/*
 * Builds one dot view per adapter page and keeps the selected page's dot on the active drawable.
 * setViewPager must be called after the pager has its adapter: it rebuilds the dots, hides the row
 * when there are fewer than two pages, and subscribes to page changes, which call updatePosition.
 */
package com.caldaza.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.caldaza.R;

/** A dot per page under the pager, the current page's lit; hidden for a single page. */
public class MobIndicator extends LinearLayout {
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updatePosition(position);
        }
    };

    public MobIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        removeAllViews();
        // A pager without an adapter counts as zero pages, which leaves no dots and hides the row.
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        int size = getResources().getDimensionPixelSize(R.dimen.indicator_dot_size);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            // A half-dot margin on each side puts neighbouring dots one dot-width apart.
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        setVisibility(count > 1 ? VISIBLE : GONE);
        // Removing first keeps a repeated call for the same pager from registering the listener
        // twice.
        viewPager.removeOnPageChangeListener(pageListener);
        viewPager.addOnPageChangeListener(pageListener);
        updatePosition(viewPager.getCurrentItem());
    }

    public void updatePosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A position with no matching dot leaves every dot inactive.
            getChildAt(i).setBackgroundResource(i == position ? R.drawable.indicator_dot_active : R.drawable.indicator_dot);
        }
    }
}
