package com.game.sdk.comon.object.response;

import com.game.sdk.comon.object.BaseObj;
import com.game.sdk.comon.object.PaymentItemObj;

import java.util.ArrayList;

/** Answer to the call for the products of the payment dialog. */
public class PaymentItemsResponseObj extends BaseObj {
    /**
     * Stays null when the answer carries no data; it is not an empty list.
     */
    private ArrayList<PaymentItemObj> data;

    public ArrayList<PaymentItemObj> getData() {
        return data;
    }
}
