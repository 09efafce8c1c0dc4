/*
 * Puts the sign-in settings under data, beside the status and message every answer carries through
 * BaseObj.
 */
package com.game.sdk.comon.object.response;

import com.game.sdk.comon.object.AuthenConfigObj;
import com.game.sdk.comon.object.BaseObj;

/** Answer to the sign-in settings call. */
public class AuthenConfigResponseObj extends BaseObj {
    private AuthenConfigObj data;

    public AuthenConfigObj getData() {
        return data;
    }
}
