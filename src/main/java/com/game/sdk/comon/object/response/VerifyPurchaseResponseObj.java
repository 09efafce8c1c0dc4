/*
 * Puts the verdict under data; that object has its own status and message apart from the BaseObj
 * ones.
 */
package com.game.sdk.comon.object.response;

import com.game.sdk.comon.object.BaseObj;
import com.game.sdk.comon.object.VerifyPurchaseObj;

/** Answer to the purchase verification call. */
public class VerifyPurchaseResponseObj extends BaseObj {
    private VerifyPurchaseObj data;

    public VerifyPurchaseObj getData() {
        return data;
    }
}
