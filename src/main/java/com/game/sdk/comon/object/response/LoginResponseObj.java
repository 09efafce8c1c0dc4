package com.game.sdk.comon.object.response;

import com.game.sdk.comon.object.BaseObj;
import com.game.sdk.comon.object.SdkConfigObj;
import com.game.sdk.comon.object.UserObj;

/** Answer to login and register: the user, the session token and the SDK settings. */
public class LoginResponseObj extends BaseObj {
    /**
     * user, access_token and sdk_config stay null when the answer carries none.
     */
    private UserObj user;
    private String access_token;
    private SdkConfigObj sdk_config;

    public UserObj getUser() {
        return user;
    }

    public String getAccess_token() {
        return access_token;
    }

    public SdkConfigObj getSdk_config() {
        return sdk_config;
    }
}
