package com.renrovan.aics.diagnose;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSONObject whose put chains and never throws (a key or number JSON refuses is left out). */
public class JsonObject extends JSONObject {

    public JsonObject putSafe(String key, Object value) {
        try {
            // JSONObject.put throws on a NaN or infinite number. Such a pair is dropped, and the
            // chain goes on.
            put(key, value);
        } catch (JSONException ignored) {
            // left out
        }
        return this;
    }
}
