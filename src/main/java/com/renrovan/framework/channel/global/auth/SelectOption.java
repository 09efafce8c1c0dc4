/*
 * Wraps a JSON object holding the options for the login platform selection: whether binding or
 * account switching is asked for, which platforms are already bound, whether a close control is
 * allowed, the language and the game id. Getters read keys with fallbacks, so a missing key reads
 * as false, and setters pass this object to putSafe and return its result so calls can chain.
 */
package com.renrovan.framework.channel.global.auth;

import com.renrovan.sdk.json.Json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Options for the platform selection, stored as JSON.
 */
public class SelectOption extends Json{
    public SelectOption(JSONObject jo){
        // A null argument becomes an empty JSON object, so every getter still works and reads its
        // fallback values.
        super(jo==null?new JSONObject():jo);
    }

    /**
     * The key must be present and true; a missing key gives false.
     */
    public boolean isBind(){
        return this.has("bind") && this.optBoolean("bind",false);
    }
    public SelectOption setBind(boolean bind){
        return this.putSafe(this , "bind" , bind);
    }

    public boolean isSwitchAccount(){
        return this.has("switchAccount") && this.optBoolean("switchAccount",false);
    }

    /**
     * Matches the platform against the bindPlatform list ignoring case, e.g. list ["Facebook"]
     * with platform "facebook" gives true. A null or empty platform skips the lookup and returns
     * false.
     */
    public boolean isPlatformBind(String platform)
    {
        List<String> bindPlatforms = (platform != null && platform.length() > 0 ? getBindPlatforms() : null);
        if(bindPlatforms != null && bindPlatforms.size() > 0) {
            for (String itemPlatform : bindPlatforms) {
                if (itemPlatform != null && itemPlatform.equalsIgnoreCase(platform)){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Keeps each non-null array element as text, with non-strings converted by toString. A missing
     * key makes targetLength -1 so the loop is skipped, and an empty result returns null rather
     * than an empty list, so callers must check for null.
     */
    public List<String> getBindPlatforms()
    {
        JSONArray targetObj = optJSONArray("bindPlatform");
        int targetLength = targetObj != null ? targetObj.length() :-1 ;
        List<String> platformList = new ArrayList<>();
        for(int i = 0; i < targetLength; ++i){
            Object temp = targetObj.opt(i);
            if(temp != null) {
                String tempStr = temp instanceof String ? (String)temp : temp.toString();
                if(tempStr == null) {
                    tempStr = "";
                }

                platformList.add(tempStr);
            }
        }

        return platformList.size() > 0? platformList : null;
    }

    public SelectOption setBindPlatforms(List<String> bindList)
    {
        return putSafe(this , "bindPlatform" , bindList);
    }

    public boolean isCloseEnable(){
        return this.optBoolean("close",false);

    }

    /**
     * isCloseEnable reads a missing key as false; this tells an absent key apart from an explicit
     * false.
     */
    public boolean hasCloseEnable(){
        return this.has("close");
    }

    public SelectOption setCloseEnable(boolean isEnable){
        return this.putSafe(this , "close" , isEnable);
    }


    public SelectOption setLanguage(String language){
        return this.putSafe(this,"language",language);
    }

    public String getLanguage(){
        return this.optString("language");
    }

    public String getGameId(){
    	return optString("gameId");
    }
}
