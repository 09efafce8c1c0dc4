/*
 * Shows a full-screen dashboard dialog whose side menu is built from the SDK config's menu list
 * and whose content area is a pager of web pages, one per submenu entry of the selected menu item.
 * onCreateView inflates a tablet or phone layout, adds a CaldaZaPagerFragment as child content,
 * builds the menu and loads the preselected item. A menu tap marks one row selected and rebuilds
 * the pager through MobPagerAdapter. currentPage is shared by the adapter, the web callbacks and
 * the page listener: it picks which page loads at once and which page drives the progress bar.
 * Notification badges on menu rows and tabs come from NotificationUtils and are updated by local
 * broadcasts, which are received only between onResume and onPause.
 */
package com.caldaza.gui.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.legacy.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.game.sdk.comon.config.GameConfigs;
import com.game.sdk.comon.game.GameSdk;
import com.game.sdk.comon.object.SdkConfigObj;
import com.game.sdk.comon.utils.DeviceUtils;
import com.game.sdk.comon.utils.LogUtils;
import com.caldaza.R;
import com.caldaza.gui.CaldaZaPagerFragment;
import com.caldaza.gui.CaldaZaWebFragment;
import com.caldaza.gui.view.adapter.DashboardMenuAdapter;
import com.caldaza.listener.RecyclerItemClickListener;
import com.caldaza.model.ItemMenuDashboard;
import com.caldaza.utils.NotificationUtils;
import com.caldaza.utils.Preference;
import com.caldaza.utils.Res;

import java.util.ArrayList;
import java.util.List;

/**
 * The view fields are null until onCreateView runs, so the listeners and helpers below that use
 * them only work once the view has been built.
 */
public class CaldaZaDashboardNewDialog extends DialogFragment {

    public static final String TAG = CaldaZaDashboardNewDialog.class.getSimpleName();
    private View rootView;
    /**
     * Rows shown by menuAdapter. setUpListener replaces this list, and clicks and badge updates
     * change it in place before notifying the adapter.
     */
    private List<ItemMenuDashboard> listItemMenuDashboard = new ArrayList<>();


    private Activity activity;
    /**
     * Stays false if the orientation lookup throws. Together with isTabletSize it decides whether
     * layoutMainDashboard is looked up and given a click listener.
     */
    private boolean isLandscape;

    private String data;
    /**
     * Of these public, non-final keys, only KEY_DATA is read in this class.
     */
    public static String KEY_ICON = "icon";
    public static String KEY_DATA = "data";
    public static String KEY_ID = "parent_id";

    private RecyclerView mRecycleView;

    private RecyclerView.LayoutManager layoutManager;

    private DashboardMenuAdapter menuAdapter;

    private View layoutTmp, layoutChildContent;
    private TextView txtTitle;

    private ImageView btnClose;
    /**
     * Index of the tab treated as current. loadUrls sets it before the adapter is filled,
     * onPageSelected updates it, and each WebView's tag is compared with it so that only that page
     * moves the progress bar.
     */
    private int currentPage;

    /**
     * Created on the first loadUrls and reused after that, so its fragment list always belongs to
     * the most recently loaded menu item.
     */
    private MobPagerAdapter adapter;
    private boolean isTabletSize;
    private LinearLayout layoutMainDashboard;
    /**
     * Static, so every instance shares it. It is set true each time a view is created and set
     * false only by the close button, not by back, outside taps or other dismissals.
     */
    public static boolean isDashBoard = true;
    /**
     * Pager that hosts the web pages. It is null until initFragment succeeds, and loadItemData,
     * showContent, the web listener and the receiver all use it.
     */
    private CaldaZaPagerFragment fragContent;
    private final String TAG_FRAGMENT = "fragment_webview";
    /**
     * Menu item whose content is loaded. Menu building sets it to the preselected row,
     * loadItemData updates it, and onPageStarted reuses it to recheck tab visibility.
     */
    ItemMenuDashboard selectedItem;
    /**
     * Intent extra key. A broadcast that carries it hides the progress bar in mBroadcastReceiver.
     */
    public static final String CLOSE_PROGRESS_BAR = "close_progress_bar";
    private ProgressBar circleProgressBar;


    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Reverses onCreate. It notifies the listener, marks the SDK as shown again under this
        // class's simple name and shows the float view again.
        super.onDismiss(dialog);
        if (eventListener != null) {
            eventListener.onDismissDashboard();
        }

        GameSdk.getInstance().setShow(true, getClass().getSimpleName());

        //Show Floatview
        GameSdk.getInstance().showNotifloatView(activity, true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for all later use. onCreate reads it, which works because the framework calls
        // onAttach before onCreate.
        activity = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The isTablet resource picks the layout here. Together with isLandscape it also decides
        // which views and listeners exist.
        isTabletSize = getResources().getBoolean(R.bool.isTablet);

        if (isTabletSize) {
            rootView = inflater.inflate(R.layout.dialog_dashboard_new_tablet, container, false);
        } else {
            rootView = inflater.inflate(R.layout.dialog_dashboard_new, container, false);
        }

        try {
            // If the lookup throws, isLandscape keeps its earlier value, which is false on first
            // creation.
            isLandscape = DeviceUtils.getScreenOrientation(rootView.getContext()) == Configuration.ORIENTATION_LANDSCAPE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Hide status bar
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hide title bar
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);


        // Set animation for dialog
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DashBoardDialogAnimation;

        isDashBoard = true;

        // Order matters here. Views must be found before initFragment uses layoutChildContent's
        // id, fragContent must exist before setUpListener, and setUpListener builds the menu that
        // sets selectedItem for the load below.
        initViewLayout();
        initFragment();
        setUpListener();

        // selectedItem can be null, for example with an empty menu list. In that case nothing
        // loads until a row is tapped.
        if (selectedItem != null) {
            loadItemData(selectedItem);
        }

        return rootView;
    }

    /**
     * Turns config menus into dashboard rows and marks one of them clicked. The first loop walks
     * from the end and keeps the highest priority. On a tie, the earlier holder is demoted by
     * writing a lower priority onto its Menu object, so the lower index wins. Example with
     * priorities [1,3,3]: x=2 sets prio 3 and pos 2; at x=1 there is a tie, so menu 2 gets
     * priority 2 and pos becomes 1; x=0 is lower. If every priority is below zero, prio stays 0
     * and no row is flagged.
     */
    private List<ItemMenuDashboard> getDataItemDashboard(ArrayList<SdkConfigObj.Menu> menuItem) {

        List<ItemMenuDashboard> menuDashboards = new ArrayList<>();

        int pos = 0;
        int prio = 0;

        //find highest priority item
        for (int x = menuItem.size() - 1; x >= 0; x--) {
            if (menuItem.get(x).getPriority() == prio) {
                if (pos >= 0 && pos < menuItem.size()) {
                    menuItem.get(pos).setPriority(--prio);
                }
                prio = menuItem.get(x).getPriority();
                pos = x;
            } else if (menuItem.get(x).getPriority() > prio) {
                prio = menuItem.get(x).getPriority();
                pos = x;
            }
        }
        // Rows are added from the last menu to the first, so the displayed order is the reverse of
        // the config order. selectedItem ends as the last flagged row added.
        for (int i = menuItem.size() - 1; i >= 0; i--) {
            ItemMenuDashboard itemMenuDashboard = new ItemMenuDashboard();
            itemMenuDashboard = setDataToItemMenuDashboard(menuItem.get(i));
            if (itemMenuDashboard.getPriority() >= prio) {
                itemMenuDashboard.setClick(true);
                selectedItem = itemMenuDashboard;
            } else {
                itemMenuDashboard.setClick(false);
            }
            menuDashboards.add(itemMenuDashboard);
        }

        return menuDashboards;
    }

    /**
     * Copies one config menu into a row that always opens inside the dashboard (open type 0). It
     * also sets a badge when a related notification is pending: ids 2 or 3 badge menu 1, 4 or 5
     * badge menu 4, and 6 or 7 badge menu 6. showNtf and hideNtf use the same mapping.
     */
    private ItemMenuDashboard setDataToItemMenuDashboard(SdkConfigObj.Menu menuItem) {

        ItemMenuDashboard menuDashboard = new ItemMenuDashboard();

        int id = menuItem.getId();

        menuDashboard.setId_menu(id);
        menuDashboard.setTitle_menu(menuItem.getTitle());
        menuDashboard.setSubId_menu(menuItem.getSubMenu());
        menuDashboard.setUrlIcon(menuItem.getIcon());
        menuDashboard.setUrlIconActive(menuItem.getIconActive());

        menuDashboard.setPriority(menuItem.getPriority());
        //set open_type = 0 : open in dashboard
        menuDashboard.setOpenType(0);


        if ((NotificationUtils.hasNtf(activity, 2) || NotificationUtils
                .hasNtf(activity, 3)) && id == 1) {
            menuDashboard.setHasNtf(true);
        }

        if ((NotificationUtils.hasNtf(activity, 5)
                || NotificationUtils.hasNtf(activity, 4))
                && id == 4) {
            menuDashboard.setHasNtf(true);
        }

        if ((NotificationUtils.hasNtf(activity, 7)
                || NotificationUtils.hasNtf(activity, 6)) && id == 6) {
            menuDashboard.setHasNtf(true);
        }


        return menuDashboard;
    }


    public void initViewLayout() {
        try {
            // layoutMainDashboard is looked up only for tablet or landscape layouts and stays null
            // otherwise. setUpListener guards its use with the same test.
            if (isTabletSize || isLandscape) {
                layoutMainDashboard = (LinearLayout) rootView.findViewById(R.id.layout_main_dashboard);
            }
            layoutTmp = rootView.findViewById(R.id.layout_tmp);
            layoutChildContent = rootView.findViewById(R.id.layout_child_content);
            txtTitle = rootView.findViewById(R.id.title_item);
            btnClose = (ImageView) rootView.findViewById(R.id.btn_close);

            mRecycleView = (RecyclerView) rootView.findViewById(R.id.recycleview_menu);

            layoutManager = new LinearLayoutManager(activity);

            mRecycleView.setLayoutManager(layoutManager);

            circleProgressBar = rootView.findViewById(R.id.circle_progress_bar);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initFragment() {

        try {
            // The pager fragment gets the page listener and the web listener before it is added,
            // so page changes and web events from it reach this dialog.
            fragContent = new CaldaZaPagerFragment(activity);
            fragContent.addOnPageChangeListener(mOnPageChangeListener);
            fragContent.setWebEventListener(mWebEventListener);

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // Added under layoutChildContent's id through the child fragment manager, which is the
            // same manager MobPagerAdapter uses for the web pages.
            ft.add(layoutChildContent.getId(), fragContent, TAG_FRAGMENT).commit();

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // When the dialog was created without arguments, this throws and data stays null.
            data = getArguments().getString(KEY_DATA);
        } catch (Exception e) {
            try {
                try {
                    performOnItemClick(0);
                } catch (IndexOutOfBoundsException | NullPointerException exception) {
                    performOnItemClick(0);
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    private void performOnItemClick(int position) {

    }

    /**
     * Builds the menu from the SDK config, using an empty list when the config or its menu is
     * absent. It then attaches the adapter and wires every dismiss path, the back key and row
     * taps.
     */
    private void setUpListener() {
        try {
            ArrayList<SdkConfigObj.Menu> menuItem = new ArrayList<>();
            if (GameConfigs.getInstance().getSdkConfig() != null && GameConfigs.getInstance().getSdkConfig().getMenu() != null) {
                menuItem.addAll(GameConfigs.getInstance().getSdkConfig().getMenu());
            }

            listItemMenuDashboard = getDataItemDashboard(menuItem);

            menuAdapter = new DashboardMenuAdapter(listItemMenuDashboard, activity, isLandscape, isTabletSize);
            mRecycleView.setAdapter(menuAdapter);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the static flag, dismisses, drops the shown flag and broadcasts
                    // category is_showads on the same action this dialog listens to.
                    // mBroadcastReceiver does not act on that category.
                    isDashBoard = false;
                    dismiss();

                    Preference.remove(activity, "shared_pref_show_dashboard");
                    Intent mIntent = new Intent("com.caldaza.broadcast");
                    mIntent.putExtra("category", "is_showads");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(mIntent);
                }
            });

            if (isTabletSize || isLandscape) {
                // Taps on the main layout, and on layoutTmp below, close the dialog the same way
                // as the close button. They hide layoutTmp first and leave isDashBoard unchanged.
                layoutMainDashboard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            layoutTmp.setVisibility(View.GONE);
                            dismiss();
                            Preference.remove(activity, "shared_pref_show_dashboard");
                            Intent mIntent = new Intent("com.caldaza.broadcast");
                            mIntent.putExtra("category", "is_showads");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(mIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            layoutTmp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        layoutTmp.setVisibility(View.GONE);
                        dismiss();
                        Preference.remove(activity, "shared_pref_show_dashboard");
                        Intent mIntent = new Intent("com.caldaza.broadcast");
                        mIntent.putExtra("category", "is_showads");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(mIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the back key's ACTION_UP dismisses, and it returns true so the key is
                    // consumed. Unlike the other paths, it sends no is_showads broadcast. Other
                    // keys, and the ACTION_DOWN of back, return false and are left to the dialog's
                    // default handling.
                    if (event != null) {
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                            try {
                                dismiss();
                                Preference.remove(activity, "shared_pref_show_dashboard");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return true;
                        }
                    }
                    return false;
                }
            });
            // Marks the dashboard as open. Every dismiss path wired above removes this flag.
            Preference.save(activity, "shared_pref_show_dashboard", true);

            mRecycleView.addOnItemTouchListener(new RecyclerItemClickListener(activity, mRecycleView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {

                        // Selection is exclusive: every click flag is reset except the tapped
                        // row's, then the adapter redraws and the item loads. An out-of-range
                        // position throws and is caught. Rows with another open type are ignored,
                        // though every row built here has type 0.
                        ItemMenuDashboard itemMenuDashboard = listItemMenuDashboard.get(position);

                        //open type = 0 : open in dashboard
                        if (itemMenuDashboard.getOpenType() == 0) {
                            for (int i = 0; i < listItemMenuDashboard.size(); i++) {
                                if (i == position) {
                                    listItemMenuDashboard.get(i).setClick(true);
                                } else {
                                    listItemMenuDashboard.get(i).setClick(false);
                                }
                            }
                            menuAdapter.notifyDataSetChanged();
                            loadItemData(itemMenuDashboard);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadItemData(ItemMenuDashboard itemMenuDashboard) {
        // The item is recorded first so that later web callbacks recheck the tabs for it. With no
        // submenu list the tabs are hidden, and the pager keeps its previous pages because
        // loadUrls is not reached.
        selectedItem = itemMenuDashboard;

        if (itemMenuDashboard.getSubId_menu() == null) {
            Log.d(TAG, "SubMenu null");
            fragContent.showTabs(false);
            return;
        }
        showContent(itemMenuDashboard);
        loadUrls(itemMenuDashboard.getSubId_menu());

    }

    /**
     * Decides between the tab strip and the single title. No submenus hides the tabs. One untitled
     * submenu shows txtTitle instead of tabs. One titled submenu, or several submenus, show the
     * tabs and hide txtTitle.
     */
    private void showContent(ItemMenuDashboard itemMenuDashboard) {
        ArrayList<SdkConfigObj.SubMenu> listSubMenu = itemMenuDashboard.getSubId_menu();
        if (listSubMenu == null || listSubMenu.size() < 1) {
            fragContent.showTabs(false);
            return;
        } else if (listSubMenu.size() == 1) {
            if (TextUtils.isEmpty(listSubMenu.get(0).getTitle())) {
                txtTitle.setVisibility(View.VISIBLE);
                fragContent.showTabs(false);
                return;
            }
        }

        txtTitle.setVisibility(View.GONE);
        fragContent.showTabs(true);
    }

    /**
     * Notified from onDismiss and set through setEventListener; may be null.
     */
    EventListener eventListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle is called before super.onCreate, while the dialog does not exist yet, because a
        // style set after the dialog is created has no effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);

        // Marks the SDK as not shown under this class's simple name and hides the float view.
        // onResume repeats this and onDismiss undoes it.
        GameSdk.getInstance().setShow(false, getClass().getSimpleName());

        //Hide Floatview
        GameSdk.getInstance().showNotifloatView(activity, false);
    }

    /**
     * Rebuilds the pager for one menu item. The start page is found before setItems because
     * setItems uses currentPage to choose which page loads at once. The loop walks from the end
     * and replaces only on a strictly higher priority, so ties go to the higher index and pages
     * with priority 0 or less never win. For example, priorities [0,2,2] give page 2 and [0,0]
     * give page 0.
     */
    public void loadUrls(ArrayList<SdkConfigObj.SubMenu> items) {
        LogUtils.i(TAG, "item:" + items.toString());
        if (adapter == null) {
            adapter = new MobPagerAdapter(getChildFragmentManager());
        }
        currentPage = 0;
        int highestPriority = 0;

        // Find tab have highest priority
        for (int i = items.size() - 1; i >= 0; i--) {
            try {
                if (items.get(i).getPriority() > highestPriority) {
                    highestPriority = items.get(i).getPriority();
                    currentPage = i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        adapter.setItems(items);
        fragContent.setAdapter(adapter, currentPage);
    }

    /**
     * Pager adapter over prebuilt web fragments, one per submenu, kept in index order so that
     * position, fragment and submenu line up.
     */
    private class MobPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<SdkConfigObj.SubMenu> items;
        private ArrayList<CaldaZaWebFragment> fragments = new ArrayList<>();
        private FragmentManager fragmentManager;

        /**
         * Stops and removes the previous fragments before building new ones. Only the page at
         * currentPage is built with the two-argument constructor; the rest get the extra true
         * flag, and onPageSelected calls loadUrlToLoadIfHave when one of them becomes current.
         * Each WebView tag is the page index as a decimal string, which the web listener parses
         * back to compare with currentPage.
         */
        public void setItems(ArrayList<SdkConfigObj.SubMenu> items) {
            releaseFragments();
            this.items = items;
            fragments = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                SdkConfigObj.SubMenu item = items.get(i);
                String url = item.getAction();
                int parentId = item.getId();

                CaldaZaWebFragment fragment;
                if (i == currentPage) {
                    fragment = new CaldaZaWebFragment(url, parentId);
                } else {
                    fragment = new CaldaZaWebFragment(url, true, parentId);
                }
                fragment.setEventListener(mWebEventListener);
                fragment.setWebViewTag("" + i);
                fragments.add(fragment);
            }
        }

        public MobPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public CaldaZaWebFragment getItem(int position) {
            try {
                return fragments.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public int getCount() {
            try {
                return fragments.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            try {
                SdkConfigObj.SubMenu item = items.get(position);
                return item.getId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            try {
                final SdkConfigObj.SubMenu item = items.get(position);
                int id_menu = item.getId();
                if (item.getTitle() == null || TextUtils.isEmpty(item.getTitle())) {
                    return "Tab " + position;
                }
                String title = item.getTitle();

                txtTitle.setText(title);

                //Logic notification on tab
                if (NotificationUtils.hasNtf(activity, id_menu)) {

                    Drawable drawable = Res.drawable(activity, R.drawable.ic_notification_tab_strip);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    SpannableString sb = new SpannableString(title + "  ");
                    ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                    sb.setSpan(imageSpan, title.length() + 1, title.length() + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    return sb;
                }
                return title;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "Tab " + position;
        }

        /**
         * Uses the child fragment manager passed to the constructor, with one commit per removal.
         * A failure stops the removal of the remaining fragments.
         */
        private void releaseFragments() {
            try {
                if (fragments != null) {
                    for (CaldaZaWebFragment fragment : fragments) {
                        fragment.stopLoading();
                        fragmentManager.beginTransaction().remove(fragment).commit();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    private CaldaZaWebFragment.EventListener mWebEventListener = new CaldaZaWebFragment.EventListener() {

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showContent(selectedItem);
                        Log.i(TAG, "fragContent.countTabs(): " + fragContent.countTabs());
                    }
                });
                webView.addJavascriptInterface(activity, "android");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // The tag parse relies on the decimal index tag set in setItems. Finished loads of
            // non-current pages leave the progress bar alone.
            if (Integer.parseInt((String) webView.getTag()) == currentPage) {
                hideProgressBar();
            }
        }

        @Override
        public void onScrollChanged(WebView webView, int l, int t, int oldl, int oldt) {

        }

        @Override
        public void onSizeChanged(WebView webView, int x, int y, int oldx, int oldy) {

        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {

            // Only the current page drives the bar. Progress of 0 or less is shown as 1; exactly
            // 100 hides the bar and any other value shows it. setProgress runs on the calling
            // thread, while show and hide are posted to the UI thread.
            if (Integer.parseInt((String) webView.getTag()) == currentPage) {
                if (newProgress <= 0) {
                    newProgress = 1;
                }
                circleProgressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    hideProgressBar();
                } else {
                    showProgressBar();
                }
            }
        }
    };
    /**
     * Handles com.caldaza.broadcast while the dialog is resumed. It first blocks the delivering
     * thread for half a second. For category gcm, the id refreshes the tabs and badges the mapped
     * menu row. For swipe_refresh, the id's notification is cleared before the tabs refresh.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                String category;

                category = intent.getStringExtra("category");
                if ("gcm".equalsIgnoreCase(category)) {

                    String id = intent.getStringExtra("id");

                    Log.d(TAG, "acmeplay :" + id);

                    if (id != null) {
                        fragContent.notifiTabsChanged();
                    }

                    // A missing gcm id skips the tab refresh above and then fails to parse here.
                    // The exception is printed, and the CLOSE_PROGRESS_BAR check below is skipped.
                    int ntf = Integer.parseInt(id);

                    showNtf(ntf);
                } else if ("swipe_refresh".equalsIgnoreCase(category)) {
                    int ntfId = Integer.parseInt(intent.getStringExtra("id"));

                    hideNtf(ntfId);

                    fragContent.notifiTabsChanged();
                }

                // Checked for every category, but only when nothing above threw.
                if (intent.hasExtra(CLOSE_PROGRESS_BAR)) {
                    circleProgressBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    /**
     * On a real page change, it updates currentPage, lets the newly current fragment load its
     * pending URL and forwards its scroll position. Whether or not the page changed, a pending
     * notification for the tab's submenu id is cleared and the tabs are refreshed on the UI
     * thread.
     */
    private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position != currentPage) {
                currentPage = position;
                CaldaZaWebFragment fragment = adapter.getItem(currentPage);
                fragment.loadUrlToLoadIfHave();

                mWebEventListener.onScrollChanged(fragment.getWebView(), fragment.getScrollX(), fragment.getScrollY(), fragment.getScrollX
                        (), fragment.getScrollY());
            }

            // Clear the notification of the selected tab
            int id_menu = (int) adapter.getItemId(position);

            if (NotificationUtils.hasNtf(activity, id_menu)) {
                hideNtf(id_menu);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragContent.notifiTabsChanged();
                    }
                });
            }

        }
    };

    @Override
    public void onPause() {
        super.onPause();

        try {
            // The receiver is registered only while resumed, so broadcasts sent while paused are
            // not seen here.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mBroadcastReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            LocalBroadcastManager.getInstance(activity).registerReceiver(mBroadcastReceiver,
                    new IntentFilter("com.caldaza.broadcast"));

            GameSdk.getInstance().setShow(false, getClass().getSimpleName());

            //Hide Floatview
            GameSdk.getInstance().showNotifloatView(activity, false);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the dialog with commitAllowingStateLoss, so showing it after the host has saved its
        // state does not throw. The add may then be lost if the host is later restored.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void showNtf(int ntf) {
            // Badges the first menu row mapped from the notification id, but only if that
            // notification is pending. Ids outside 2 to 7 change nothing, and the adapter is
            // redrawn only when a mapped row exists.
            if (NotificationUtils.hasNtf(activity, ntf)) {
                switch (ntf) {
                    case 5:
                    case 4:
                        for (int i = 0; i < listItemMenuDashboard.size(); i++) {
                            if (listItemMenuDashboard.get(i).getId_menu() == 4) {
                                listItemMenuDashboard.get(i).setHasNtf(true);
                                menuAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        break;
                    case 3:
                    case 2:
                        for (int i = 0; i < listItemMenuDashboard.size(); i++) {
                            if (listItemMenuDashboard.get(i).getId_menu() == 1) {
                                listItemMenuDashboard.get(i).setHasNtf(true);
                                menuAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        break;
                    case 7:
                    case 6:
                        for (int i = 0; i < listItemMenuDashboard.size(); i++) {
                            if (listItemMenuDashboard.get(i).getId_menu() == 6) {
                                listItemMenuDashboard.get(i).setHasNtf(true);
                                menuAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        break;

                }
            }
    }

    /**
     * Removes the notification and clears the badge of the menu item it belongs to.
     */
    private void hideNtf(int ntfId) {
        // Does nothing unless the notification is pending. It removes the notification only when a
        // mapped menu row exists; for example, id 5 with no row of menu id 4 leaves the
        // notification in place.
        if (NotificationUtils.hasNtf(activity, ntfId)) {
            switch (ntfId) {
                case 7:
                case 6:
                    for (int j = 0; j < listItemMenuDashboard.size(); j++) {
                        if (listItemMenuDashboard.get(j).getId_menu() == 6) {
                            NotificationUtils.removeNtf(activity, ntfId);

                            listItemMenuDashboard.get(j).setHasNtf(false);
                            menuAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    break;
                case 5:
                case 4:
                    for (int j = 0; j < listItemMenuDashboard.size(); j++) {
                        if (listItemMenuDashboard.get(j).getId_menu() == 4) {
                            NotificationUtils.removeNtf(activity, ntfId);

                            listItemMenuDashboard.get(j).setHasNtf(false);
                            menuAdapter.notifyDataSetChanged();
                            break;
                        }
                    }

                    break;
                case 3:
                case 2:
                    for (int j = 0; j < listItemMenuDashboard.size(); j++) {
                        if (listItemMenuDashboard.get(j).getId_menu() == 1) {
                            NotificationUtils.removeNtf(activity, ntfId);

                            listItemMenuDashboard.get(j).setHasNtf(false);
                            menuAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Lets the host learn that the dashboard was dismissed; it is called on each onDismiss when
     * set.
     */
    public interface EventListener {
        void onDismissDashboard();
    }

    /**
     * Both progress helpers post the visibility change to the UI thread, so web callbacks can call
     * them from any thread. Errors, such as a null activity, are caught and printed.
     */
    private void hideProgressBar() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        circleProgressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressBar() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        circleProgressBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    /**
     * Replaces any previous listener. Passing null stops the dismissal callbacks.
     */
    public void setEventListener(final EventListener eventListener) {
        this.eventListener = eventListener;
    }
}
