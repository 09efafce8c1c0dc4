/*
 * Holds string settings as key/value pairs and adds typed getters over them. The getters return a
 * comma-split platform list, a boolean flag and a parsed color, and each falls back to null or a
 * caller default when its key is missing or empty.
 */
package com.renrovan.framework.channel.global;

import android.graphics.Color;

import com.renrovan.sdk.debug.Debug;

import java.util.HashMap;

public class ConfigMap extends HashMap<String, String> {

    public static final String TAG = "[sdktgs.configmap]";

    private static final String TRUE = "true";

    public String getSupportPlatform(){
        return get("support_platform");
    }

    public String[] getSupportPlatforms(){
        String str = getSupportPlatform();
        // A missing or empty value gives null, not an empty array; "a,b" gives two entries, and
        // spaces around commas are kept.
        return str != null && str.length() > 0 ? str.split(",") : null;
    }

    public String getGooglePlayGamesClientId(){
        return get("google_play_games_client_id");
    }

    public String getPreferPlatform(){
        return get("prefer_platform");
    }

    public boolean isInterruptOutsideClick(boolean defaultValue){
        String str = get("outsideClick");
        // Only a case-insensitive "true" gives true, so any other non-empty text gives false; the
        // default applies only to a missing or empty value.
        return str != null && str.length() > 0 ? str.equalsIgnoreCase(TRUE) : defaultValue;
    }

    public int getBackgroundColor(int defaultColor) {
        String color = get(GlobalSDK.BACKGROUND_COLOR);
        try{
            // Color.parseColor throws on text it cannot parse, which is logged below before the
            // default is returned.
            return (color != null && color.length() > 0) ? Color.parseColor(color) : defaultColor;
        }catch (Exception e){
            Debug.D(TAG, "Exception get config map background color.e=" + e + " color=" + color);
        }
        return defaultColor;
    }
}
