/*
 * Extends JSONObject with parsing and insertion helpers that tolerate nulls. The static json and
 * jsonArray parsers return null instead of throwing for null, too-short or malformed text.
 * putSafe(key, value) is the core: it recursively turns Java Collections into JSONArrays and Maps
 * into nested Json objects, and swallows any JSONException. The Map overload and put(JSONObject)
 * feed each entry through it, so copied values get the same conversion.
 */
package com.renrovan.sdk.json;

import com.renrovan.sdk.debug.Debug;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json extends JSONObject {

    /**
     * Returns null for null input, for strings of length 0 or 1, and on parse errors, which are
     * logged. For example, "{}" parses to an empty object and "x" returns null.
     */
    public static Json json(String json) {

        Json jOb = null;
        if (json != null) {

            try {

                if (json.length() > 1)
                    jOb = new Json(json);

            } catch (JSONException e) {

                Debug.D("Exception parse json." + "e=" + e + " " + json);
                e.printStackTrace();
            }
        }

        return jOb;
    }

    /**
     * Follows the same rules as json but builds a JSONArray; for example, "[]" gives an empty
     * array and "" gives null.
     */
    public static JSONArray jsonArray(String json) {

        JSONArray jArray = null;
        if (json != null) {

            try {

                if (json.length() > 1)
                    jArray = new JSONArray(json);

            } catch (JSONException e) {

                Debug.D("Exception parse json array." + "e=" + e + " " + json);
                e.printStackTrace();
            }
        }

        return jArray;
    }

    public Json() {
        super();
    }

    /**
     * Copies each key of sub through putSafe instead of wrapping it; a null sub gives an empty
     * object.
     */
    public Json(JSONObject sub) {
        super();
        put(sub);
    }

    public Json(String json) throws JSONException {
        super(json);
    }

    /**
     * Helper for chaining that puts into t rather than into this. It returns t, or null when t is
     * null.
     */
    public <T extends Json> T putSafe(T t, String key, Object value) {

        if (t != null)
            t.putSafe(key, value);

        return t;
    }

    /**
     * A null key is ignored. A null value is passed to JSONObject.put, which removes the key.
     * Collections are rebuilt with null elements skipped, and nested Map or Collection elements
     * are converted by storing them under "v" in a temporary Json and reading them back. For
     * example, [1, null, {a=2}] becomes [1,{"a":2}].
     */
    public Json putSafe(String key, Object value) {

        try {

            if (key != null) {

                if (value == null)
                    super.put(key, null);
                else if (value instanceof Collection) {

                    JSONArray ja = new JSONArray();
                    for (Object obj : (Collection) value)
                        if (obj != null)
                            ja.put(obj instanceof Map || obj instanceof Collection ? new Json().putSafe("v", obj).opt("v") : obj);

                    super.put(key, ja);

                } else if (value instanceof Map) {

                    Set set = ((Map) value).keySet();
                    if (set != null) {

                        Json json = new Json();
                        for (Object o : set) {

                            // Non-String keys use toString(). A null key gives a null subKey,
                            // which the putSafe overload drops.
                            String subKey = o != null ? o instanceof String ? (String) o : o.toString() : null;
                            Object subValue = ((Map) value).get(o);

                            putSafe(json, subKey, subValue);
                        }

                        super.put(key, json);
                    }

                } else
                    super.put(key, value);
            }

        } catch (JSONException e) {

            // Thrown, for example, for a NaN or infinite double; nothing is stored under that key
            // and this is still returned.
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Only Map arguments are handled; any other non-null object is ignored. Entries with null keys
     * are logged and skipped.
     */
    public final Json putSafe(Object json) {
        if (json == null) {
            return this;
        } else {
            if (json instanceof Map) {
                Map map = (Map) json;
                Set set = map.keySet();
                if (set != null) {
                    Iterator iterator = set.iterator();

                    while (iterator.hasNext()) {
                        Object key = iterator.next();
                        String skey = null;
                        if (key != null) {
                            if (key instanceof String) {
                                skey = (String) key;
                            } else {
                                skey = key.toString();
                            }
                        }

                        if (skey == null) {
                            Debug.D("Fail put json value while key invalid.");
                        } else {
                            this.putSafe(skey, map.get(key));
                        }
                    }
                }
            }

            return this;
        }
    }

    /**
     * Reads each value with opt and sends it through putSafe. Nested JSONObject or JSONArray
     * values are neither Map nor Collection, so the same instances are stored. A null json leaves
     * this unchanged.
     */
    public Json put(JSONObject json) {

        if (json != null) {

            Iterator<String> iterator = json.keys();
            if (iterator != null && iterator.hasNext())
                do {

                    String key = iterator.next();
                    if (key != null)
                        putSafe(key, json.opt(key));

                } while (iterator.hasNext());
        }

        return this;
    }
}
