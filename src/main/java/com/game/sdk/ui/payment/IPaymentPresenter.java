package com.game.sdk.ui.payment;

import com.game.sdk.comon.object.request.InitalizePuchaseRequestObj;
import com.game.sdk.comon.object.request.VerifyPurchaseRequestObj;

/** The game-server calls of a payment: open an order, verify a purchase; cancelRequest drops a call still running. */
public interface IPaymentPresenter {
    void initialPurchase(InitalizePuchaseRequestObj body);

    /**
     * Sent after initialPurchase, with the order number that call returned.
     */
    void verifyPurchase(VerifyPurchaseRequestObj body);

    void cancelRequest();
}
