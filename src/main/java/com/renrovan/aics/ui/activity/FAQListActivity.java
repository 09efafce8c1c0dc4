/*
 * Lists the FAQ entry titles the server returns for the id in the "url" extra. loadData fetches
 * and, on the UI thread, hides loading and shows the error layout on failure. Otherwise it takes
 * the response title when that is not empty, replaces both items and the adapter's titles, and
 * calls showLoadErrorLayout(false) when the list comes back empty. items and the adapter stay in
 * the same order, so a tapped position maps to that entry's url.
 */
package com.renrovan.aics.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renrovan.aics.bean.FAQListBean;
import com.renrovan.aics.http.HttpApi;

import java.util.ArrayList;
import java.util.List;

/** A list of FAQ entries, url = aics://list?id=…; a tap opens the entry's link (usually an article). */
public class FAQListActivity extends BaseActivity {

    /**
     * Kept parallel to the adapter's titles: row i of the list is items.get(i).
     */
    private final List<FAQListBean.Item> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected String getViewName() {
        return "tgs_aics_activity_faq_list";
    }

    @Override
    protected void initView() {
        loadBackgroundImage(findViewById("tgs_aics_faq_list_root_layout"), true);
        setTitle(getString("tgs_aics_faq_list_title"));
        ListView listView = findViewById("tgs_aics_faq_list_view");
        adapter = new ArrayAdapter<>(this, getLayoutId("tgs_aics_faq_list_item"));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> handleUrlAction(items.get(position).getUrl(), "", false));
        loadData();
    }

    private void loadData() {
        // The callback may arrive off the main thread, so it is moved to the UI thread before any
        // view is touched.
        HttpApi.getInstance().getFAQListData(this, getUrlParamId(getIntent().getStringExtra("url")), resultBean -> runOnUiThread(() -> {
            hideLoading();
            if (!resultBean.isSuccess()) {
                showLoadErrorLayout(true);
                return;
            }
            FAQListBean faqListBean = (FAQListBean) resultBean;
            if (!TextUtils.isEmpty(faqListBean.getTitle())) {
                setTitle(faqListBean.getTitle());
            }
            // Both lists are cleared before refilling, so a reload replaces entries instead of
            // adding them twice.
            items.clear();
            items.addAll(faqListBean.getData());
            adapter.clear();
            for (FAQListBean.Item item : items) {
                adapter.add(item.getTitle());
            }
            if (items.isEmpty()) {
                showLoadErrorLayout(false);
            }
        }));
    }

    @Override
    public void reloadData(View view) {
        super.reloadData(view);
        // Shows the loading view again, since the load callback hides it on both success and
        // failure.
        showLoading();
        loadData();
    }
}
