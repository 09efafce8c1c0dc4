package com.game.sdk.comon.config;

import android.text.TextUtils;

import com.game.sdk.comon.game.GameSdk;
import com.game.sdk.comon.object.SdkConfigObj;
import com.game.sdk.comon.object.UserObj;
import com.game.sdk.comon.sharePref.PrefManager;

/**
 * The session: the signed-in user and the SDK settings the login brought. The app key is kept in PrefManager, so it
 * outlives clearInstance; the user is signed in while a user is held and PrefManager holds a session token.
 */
public class GameConfigs {
    private static GameConfigs instance;
    private UserObj user;
    private SdkConfigObj sdkConfig;
    private String lang = "eng";

    public static GameConfigs getInstance() {
        if (instance == null) instance = new GameConfigs();
        return instance;
    }

    /**
     * Drops the user and the SDK settings. The app key and token live in PrefManager and survive
     * this.
     */
    public static void clearInstance() {
        instance = null;
    }

    public void setAppKey(String appKey) {
        PrefManager.saveAppKey(GameSdk.getInstance().getApplication(), appKey);
    }

    public String getAppKey() {
        return PrefManager.getAppKey(GameSdk.getInstance().getApplication());
    }

    public boolean isLogin() {
        // Both are required. A user still held after the token is cleared counts as signed out.
        return user != null && !TextUtils.isEmpty(AuthenConfigs.getInstance().getAccessToken());
    }

    public UserObj getUser() {
        return user;
    }

    public void setUser(UserObj user) {
        this.user = user;
    }

    public SdkConfigObj getSdkConfig() {
        return sdkConfig;
    }

    public void setSdkConfig(SdkConfigObj sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    public SdkConfigObj.Pop getMobPopup() {
        // Null while no SDK settings are held.
        return sdkConfig == null ? null : sdkConfig.getPop();
    }

    public boolean isRemoveLogo() {
        // False while no SDK settings are held.
        return sdkConfig != null && sdkConfig.isRemoveLogo();
    }

    public String getLang() {
        return lang;
    }
}
