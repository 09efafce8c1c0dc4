/*
 * Shows a ViewPager's page titles as equal-width, tappable TextViews inside a horizontal scroller
 * and paints a bar under the selected one. setViewPager subscribes to page changes and calls
 * notifyDataSetChanged, which rebuilds the tabs from the adapter. Both the rebuild and each page
 * change go through select, which stores the index in current, dims the other tabs and
 * invalidates, so dispatchDraw paints the bar under the current tab. Until a pager with an adapter
 * is set, the strip stays empty.
 */
package com.caldaza.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrolling row of the pager's page titles (a title may carry a badge image); a tap on a title shows its page, and a
 * bar under the current page's title marks it.
 */
public class CaldaZaPagerTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager viewPager;
    private int textColor = 0xFF000000;
    private int textSize;
    private int current;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public CaldaZaPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the tab container to the scroller's width, so weight-1 tabs share the full
        // width when they fit.
        setFillViewport(true);
        // Lets this view take part in drawing; the indicator bar is painted in dispatchDraw.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Converts dp to pixels; for example, density 2 gives a 6 px bar, 32 px side padding and
        // 28 px text.
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        tabPadding = (int) (16 * density);
        textSize = (int) (14 * density);
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        notifyDataSetChanged();
    }

    /** In pixels. */
    public void setTextSize(int px) {
        textSize = px;
        notifyDataSetChanged();
    }

    public void setViewPager(ViewPager pager) {
        // Unsubscribes from the previous pager so its page changes no longer move this strip's
        // selection.
        if (viewPager != null) viewPager.removeOnPageChangeListener(pageListener);
        viewPager = pager;
        // The pager must not be null, since it is used directly here.
        viewPager.addOnPageChangeListener(pageListener);
        current = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    /** Rebuilds the titles from the pager's adapter (after a badge changed). */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of the index for the click listener to capture.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(textColor);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only moves the pager; the pager's onPageSelected then calls select, which
                    // updates the tabs and the bar.
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the container.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        current = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // The selected tab is fully opaque and the rest are at 0.6; a position with no
            // matching tab leaves every tab dimmed.
            tabsContainer.getChildAt(i).setAlpha(i == position ? 1f : 0.6f);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // getChildAt returns null for an index with no tab, for example before any tabs are built,
        // and then no bar is drawn.
        View tab = tabsContainer.getChildAt(current);
        if (tab != null) {
            // The bar spans the tab's left and right edges in content coordinates, so it scrolls
            // with the tabs, and sits along the bottom of the strip.
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
