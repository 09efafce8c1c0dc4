/*
 * Holds the title and entries of an FAQ list. The static parseJson turns a JSON array of title and
 * url objects into Items, and the help home's sections reuse it, so categories and articles share
 * one Item type. Elements that are not JSON objects are skipped, so the result can be shorter than
 * the array.
 */
package com.renrovan.aics.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A list of FAQ entries from /faq/list: its title and the entries, each a title and the aics:// link it opens. */
public class FAQListBean extends BaseBean {
    private String title;
    /**
     * This starts as an empty list, so getData returns a list even before setData is called.
     */
    private List<Item> data = new ArrayList<>();

    /**
     * This does not touch any bean's data. Callers store the returned list themselves, for example
     * through setData.
     */
    public static List<Item> parseJson(JSONArray array) {
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                Item item = new Item();
                item.title = object.optString("title");
                // A missing title or url becomes "" through optString.
                item.url = object.optString("url");
                items.add(item);
            }
        }
        return items;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Item> getData() {
        return data;
    }

    public void setData(List<Item> data) {
        this.data = data;
    }

    public static class Item {
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
