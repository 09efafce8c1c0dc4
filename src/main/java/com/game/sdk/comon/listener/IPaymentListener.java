package com.game.sdk.comon.listener;

import com.game.sdk.comon.object.VerifyPurchaseObj;

/** The game's callback once the game server has verified a payment. */
public interface IPaymentListener {
    /**
     * obj carries the order number and the server's status and message.
     */
    void onPaymentSuccess(VerifyPurchaseObj obj);
}
