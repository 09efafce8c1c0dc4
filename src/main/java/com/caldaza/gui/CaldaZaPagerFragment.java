/*
 * Hosts a tabbed pager by inflating a layout with the pager, a tab strip and a bottom indicator,
 * then binding an adapter and a page-change listener to them. The adapter, selected index, page
 * listener and web-fragment listener are kept in fields, so they can be set before the view exists
 * and are applied once onCreateView runs. Binding an adapter tags each web-fragment page with its
 * position and hands it the web event listener. An animator listener stretches the pager to the
 * container's full height when an animation starts, then fits it below the tab strip when the
 * animation ends.
 */
package com.caldaza.gui;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.game.sdk.comon.config.GameConfigs;
import com.caldaza.R;
import com.caldaza.gui.view.MobIndicator;

public class CaldaZaPagerFragment extends Fragment {

    private static final String TAG = CaldaZaPagerFragment.class.getSimpleName();
    private View layoutMain;
    private CaldaZaViewPager viewPager;
    private CaldaZaPagerTabStrip tabs;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    private FragmentPagerAdapter adapter;
    private int selectedIndex;
    private CaldaZaWebFragment.EventListener mWebEventListener;
    private Activity activity;
    private MobIndicator layoutIndicators;

    public CaldaZaPagerFragment() {

    }

    /**
     * The given activity is kept for UI-thread posting. A fragment built with the
     * empty constructor leaves it null, so those calls throw and land in the catch blocks.
     */
    public CaldaZaPagerFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_pager, container, false);
        layoutMain = rootView.findViewById(R.id.layout_main);
        viewPager = rootView.findViewById(R.id.pager);
        layoutIndicators = rootView.findViewById(R.id.layout_indicator_bottom);
        tabs = rootView.findViewById(R.id.pager_title_strip);
        try {

            // A null language falls back to "eng"; both branches apply the same indicator and text
            // colours.
            if ("vie".equalsIgnoreCase((GameConfigs.getInstance().getLang() != null ? GameConfigs.getInstance().getLang() : "eng"))) {
                tabs.setIndicatorColor(Color.rgb(252, 102, 32));

                tabs.setTextColor(getActivity().getResources().getColor(R.color.active_text));

            } else {
                tabs.setIndicatorColor(Color.rgb(252, 102, 32));

                tabs.setTextColor(getActivity().getResources().getColor(R.color.active_text));
            }

            tabs.setTextSize(getActivity().getResources().getDimensionPixelSize(R.dimen.button_text_size));
            // An adapter given before the view existed was only stored, because setAdapter skips
            // binding while viewPager is null, so it is bound here.
            if (adapter != null) {
                setAdapter(adapter);
            }

            if (mOnPageChangeListener != null) {
                viewPager.addOnPageChangeListener(mOnPageChangeListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        // Reuses the index from the previous setAdapter call, or 0 if there was none; page swipes
        // do not update it.
        setAdapter(adapter, selectedIndex);
    }

    public void setAdapter(FragmentPagerAdapter adapter, int selectedIndex) {

        try {
            if (viewPager != null && tabs != null) {
                viewPager.setAdapter(null);
                viewPager.setAdapter(adapter);
                layoutIndicators.setViewPager(viewPager);

                tabs.setViewPager(viewPager);
                for (int i = 0; i < adapter.getCount(); i++) {
                    Fragment fragment = adapter.getItem(i);
                    // Each web page gets its position as a string tag, so page 2 gets "2".
                    if (fragment instanceof CaldaZaWebFragment) {
                        ((CaldaZaWebFragment) fragment).setWebViewTag(i + "");
                        if (mWebEventListener != null) {
                            ((CaldaZaWebFragment) fragment).setEventListener(mWebEventListener);
                        }
                    }
                }

                viewPager.setCurrentItem(selectedIndex, false);
                // The listener is called directly so it sees the initial page, and the bottom
                // indicator is moved only when a listener exists.
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageSelected(selectedIndex);
                    layoutIndicators.updatePosition(selectedIndex);
                }

            }

            // Stored even when the views are absent, so onCreateView can bind the adapter later.
            this.adapter = adapter;
            this.selectedIndex = selectedIndex;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifiTabsChanged() {
        try {
            if (tabs != null) {
                tabs.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener reaches the current adapter's web pages now, and the web pages of any later
     * adapter through setAdapter.
     */
    public void setWebEventListener(CaldaZaWebFragment.EventListener l) {
        try {
            this.mWebEventListener = l;
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    Fragment fragment = adapter.getItem(i);
                    if (fragment instanceof CaldaZaWebFragment) {
                        ((CaldaZaWebFragment) fragment).setEventListener(mWebEventListener);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the latest listener is kept for rebinding in onCreateView; earlier ones stay attached
     * to the existing pager.
     */
    public void addOnPageChangeListener(ViewPager.SimpleOnPageChangeListener listener) {
        try {
            if (viewPager != null) {
                viewPager.addOnPageChangeListener(listener);
            }
            this.mOnPageChangeListener = listener;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On start the pager is sized to the full height of layoutMain; on end updateTabs shrinks it
     * to sit below the tab strip.
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            try {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) layoutMain).updateViewLayout(viewPager, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutMain.getHeight()));
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAnimationRepeat(Animator arg0) {

        }

        @Override
        public void onAnimationEnd(Animator arg0) {
            try {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTabs();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAnimationCancel(Animator arg0) {

        }
    };

    /**
     * Throws NullPointerException if no adapter has been set yet.
     */
    public int countTabs() {
        return adapter.getCount();
    }

    /**
     * Hiding the tabs also turns off paging, so the user cannot swipe to other pages.
     */
    public void showTabs(final boolean show) {
        if (viewPager != null && tabs != null) {

            viewPager.setPagingEnabled(show);
            tabs.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Height is the container height minus the strip's height and top offset, so a 1000px
     * container with a 100px strip at y=0 gives a 900px pager.
     */
    public void updateTabs() {
        try {
            // Pager fills the space below the tab strip
            ((ViewGroup) layoutMain).updateViewLayout(viewPager, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutMain.getHeight() - tabs.getHeight() - (int) tabs.getY()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
