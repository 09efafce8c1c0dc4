/*
 * Parses the help home's highlighted-articles section into a title and entries. Its parsing
 * mirrors HelpCenterBean: the entries go through FAQListBean.parseJson, and a missing or non-array
 * "items" leaves an empty list, never null.
 */
package com.renrovan.aics.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The help home's "faqFocus" section: the articles support wants players to see first. */
public class ImportantAttentionBean {
    private String title;
    private List<FAQListBean.Item> items = new ArrayList<>();

    public static ImportantAttentionBean parseJson(JSONObject object) {
        ImportantAttentionBean bean = new ImportantAttentionBean();
        bean.title = object.optString("title");
        JSONArray array = object.optJSONArray("items");
        if (array != null) {
            bean.items = FAQListBean.parseJson(array);
        }
        return bean;
    }

    public String getTitle() {
        return title;
    }

    public List<FAQListBean.Item> getItems() {
        return items;
    }
}
