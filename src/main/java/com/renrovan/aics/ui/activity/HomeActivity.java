/*
 * Shows the customer service home screen: a self-service grid, an attention link list, a
 * help-center link list, and a contact button that opens IMActivity. loadData first makes sure a
 * server address exists, fetching it through CommonUtil when ConstantUtil.InitParams.aicsUrl is
 * empty, and only then does getHomeData request the home data and fill each section on the UI
 * thread. A section missing from the response hides its title and empties its link list, and a
 * failure of either request shows the error layout. reloadData shows loading and runs the whole
 * chain again.
 */
package com.renrovan.aics.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrovan.aics.adapter.SelfServiceAdapter;
import com.renrovan.aics.bean.FAQListBean;
import com.renrovan.aics.bean.HelpCenterBean;
import com.renrovan.aics.bean.HomeData;
import com.renrovan.aics.bean.ImportantAttentionBean;
import com.renrovan.aics.bean.SelfServiceBean;
import com.renrovan.aics.http.HttpApi;
import com.renrovan.aics.utils.CommonUtil;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.widget.TypeGridView;

import java.util.List;

/**
 * The customer service's first screen, from /faq/homepage: the self-service entries in a grid, the articles support
 * puts in focus, the FAQ categories, and "contact us" for the chat. Every entry opens its link through handleUrlAction.
 */
public class HomeActivity extends BaseActivity {

    /**
     * Created once in initView so the grid click listener and getHomeData work on the same
     * instance.
     */
    private SelfServiceAdapter selfServiceAdapter;

    @Override
    protected String getViewName() {
        return "tgs_aics_activity_home";
    }

    @Override
    protected void initView() {
        loadBackgroundImage(findViewById("tgs_aics_home_root_layout"), true);
        setTitle(getString("tgs_aics_home_title"));
        TypeGridView grid = findViewById("tgs_aics_home_self_service_grid");
        selfServiceAdapter = new SelfServiceAdapter(this, grid);
        grid.setAdapter(selfServiceAdapter);
        // The tap reads the url of the adapter's item at the tapped position.
        grid.setOnItemClickListener((parent, view, position, id) ->
                handleUrlAction(selfServiceAdapter.getItem(position).getUrl(), "", false));
        // The contact button opens the chat directly and does not wait for the home data.
        findViewById("tgs_aics_home_contact_us").setOnClickListener(v -> startActivity(new Intent(this, IMActivity.class)));
        loadData();
    }

    /** Without a server address yet it is fetched first. */
    private void loadData() {
        // getHomeData needs the server address, so when it is empty the address is fetched first,
        // and home data is only requested if that fetch succeeds.
        if (TextUtils.isEmpty(ConstantUtil.InitParams.aicsUrl)) {
            CommonUtil.getAicsServerAddress(resultBean -> runOnUiThread(() -> {
                if (resultBean.isSuccess()) {
                    getHomeData();
                } else {
                    showLoadErrorLayout(true);
                }
            }));
        } else {
            getHomeData();
        }
    }

    private void getHomeData() {
        HttpApi.getInstance().getHomeData(this, resultBean -> runOnUiThread(() -> {
            // Loading is hidden before the success check, so it goes away on both paths.
            hideLoading();
            if (!resultBean.isSuccess()) {
                showLoadErrorLayout(true);
                return;
            }
            HomeData homeData = (HomeData) resultBean;
            SelfServiceBean selfService = homeData.getSelfServiceBean();
            // A missing section gives a null title, which showSectionTitle hides.
            showSectionTitle("tgs_aics_home_self_service_title", selfService == null ? null : selfService.getTitle());
            // The grid is only updated when the section is present, so a missing section leaves
            // whatever the grid showed before.
            if (selfService != null) {
                selfServiceAdapter.setData(selfService.getItems());
            }
            ImportantAttentionBean attention = homeData.getImportantAttentionBean();
            showSectionTitle("tgs_aics_home_attention_title", attention == null ? null : attention.getTitle());
            showLinks("tgs_aics_home_attention_list", attention == null ? null : attention.getItems());
            HelpCenterBean helpCenter = homeData.getHelpCenterBean();
            showSectionTitle("tgs_aics_home_help_center_title", helpCenter == null ? null : helpCenter.getTitle());
            showLinks("tgs_aics_home_help_center_list", helpCenter == null ? null : helpCenter.getItems());
        }));
    }

    private void showSectionTitle(String viewId, String title) {
        TextView titleView = findViewById(viewId);
        titleView.setText(title);
        // Both null and empty titles hide the view.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    private void showLinks(String viewId, List<FAQListBean.Item> items) {
        LinearLayout list = findViewById(viewId);
        // The list is emptied before the null check, so a reload without this section leaves it
        // empty rather than stale.
        list.removeAllViews();
        if (items == null) {
            return;
        }
        for (FAQListBean.Item item : items) {
            // The root of the item layout must be a TextView, as the cast assumes;
            // FAQListActivity's adapter uses the same layout.
            TextView link = (TextView) View.inflate(this, getLayoutId("tgs_aics_faq_list_item"), null);
            link.setText(item.getTitle());
            // item is a new variable on each pass of the loop, so each link opens its own url.
            link.setOnClickListener(v -> handleUrlAction(item.getUrl(), "", false));
            list.addView(link);
        }
    }

    @Override
    public void reloadData(View view) {
        super.reloadData(view);
        showLoading();
        loadData();
    }
}
