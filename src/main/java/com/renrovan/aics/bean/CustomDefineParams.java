/*
 * Reads the game's background picture URL and support avatar URL from a JSON object. parseJSON is
 * the only thing that fills these fields. A missing key becomes an empty string through optString,
 * not null.
 */
package com.renrovan.aics.bean;

import org.json.JSONObject;

/** The game's own look for the screens: background picture and support avatar. */
public class CustomDefineParams {
    private String backgroundPicUrl;
    private String customerServiceAvatarUrl;

    public static CustomDefineParams parseJSON(JSONObject object) {
        CustomDefineParams params = new CustomDefineParams();
        params.backgroundPicUrl = object.optString("backgroundPicUrl");
        params.customerServiceAvatarUrl = object.optString("customerServiceAvatarUrl");
        return params;
    }

    public String getBackgroundPicUrl() {
        return backgroundPicUrl;
    }

    public String getCustomerServiceAvatarUrl() {
        return customerServiceAvatarUrl;
    }
}
