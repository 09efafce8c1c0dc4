/*
 * Parses the help home's FAQ category section into a title and a list of entries. Entry parsing is
 * handed to FAQListBean.parseJson, so a category entry has the same form as any FAQ list item.
 * When "items" is missing or is not an array, the list stays empty rather than null.
 */
package com.renrovan.aics.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The help home's "helpCenter" section: the FAQ categories, each opening its list. */
public class HelpCenterBean {
    private String title;
    private List<FAQListBean.Item> items = new ArrayList<>();

    public static HelpCenterBean parseJson(JSONObject object) {
        HelpCenterBean bean = new HelpCenterBean();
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
