package com.game.sdk.comon.object.response;

import com.game.sdk.comon.object.BaseObj;
import com.game.sdk.comon.object.InitalizePurchaseObj;

/** Answer to the call that opens an order. */
public class InitialPurchaseResponseObj extends BaseObj {
    /**
     * Stays null when the answer carries no data.
     */
    private InitalizePurchaseObj data;

    public InitalizePurchaseObj getData() {
        return data;
    }
}
