package com.game.sdk.comon.config;

import com.game.sdk.comon.game.GameSdk;
import com.game.sdk.comon.object.AuthenConfigObj;
import com.game.sdk.comon.sharePref.PrefManager;

/** The sign-in settings from the game server, and the session token, read from PrefManager where logout clears it. */
public class AuthenConfigs {
    /**
     * Stays null until setAuthenConfigObj is called.
     */
    private static AuthenConfigs instance;
    private AuthenConfigObj authenConfigObj;

    public static AuthenConfigs getInstance() {
        if (instance == null) instance = new AuthenConfigs();
        return instance;
    }

    public String getAccessToken() {
        // Read from preferences on every call rather than cached, so a token cleared at logout is
        // seen at once.
        return PrefManager.getAccessToken(GameSdk.getInstance().getApplication());
    }

    public AuthenConfigObj getAuthenConfigObj() {
        return authenConfigObj;
    }

    public void setAuthenConfigObj(AuthenConfigObj authenConfigObj) {
        this.authenConfigObj = authenConfigObj;
    }
}
