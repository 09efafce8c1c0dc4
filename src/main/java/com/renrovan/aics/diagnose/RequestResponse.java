/*
 * Parses the answer's JSON text once and reads its fields with opt getters, so a missing or
 * mistyped field gives 0 or null rather than an exception.
 */
package com.renrovan.aics.diagnose;

import org.json.JSONObject;

/** The answer of DiagnoseManager.request: {"httpCode":..,"message":..,"data":..}; unreadable text gives code 0. */
public class RequestResponse {
    private final JSONObject mJson;

    public RequestResponse(String json) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(json);
        } catch (Exception e) {
            // Any failure in parsing leaves an empty object, so every getter then returns its
            // default.
            parsed = new JSONObject();
        }
        mJson = parsed;
    }

    public int getHttpCode() {
        return mJson.optInt("httpCode");
    }

    public String getMessage() {
        return mJson.optString("message", null);
    }

    public String getDataAsText() {
        return mJson.optString("data", null);
    }
}
