/*
 * Reads the self-service section of the help home into a title and an ordered list of entries;
 * parseJson is the only place the fields are set.
 */
package com.renrovan.aics.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The help home's "selfService" section: entries with an icon, a title and the link they open. */
public class SelfServiceBean {
    private String title;
    /**
     * Initialised here so getItems never returns null, even when "items" is missing.
     */
    private List<Item> items = new ArrayList<>();

    /**
     * Expects a non-null object, because nothing here checks for null.
     */
    public static SelfServiceBean parseJson(JSONObject object) {
        SelfServiceBean bean = new SelfServiceBean();
        bean.title = object.optString("title");
        JSONArray array = object.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemJson = array.optJSONObject(i);
                // Array entries that are not objects are skipped, so items can be shorter than the
                // array.
                if (itemJson != null) {
                    Item item = new Item();
                    item.icon = itemJson.optString("icon");
                    item.title = itemJson.optString("title");
                    item.url = itemJson.optString("url");
                    bean.items.add(item);
                }
            }
        }
        return bean;
    }

    public String getTitle() {
        return title;
    }

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private String icon;
        private String title;
        private String url;

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
