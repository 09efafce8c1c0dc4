package com.game.sdk.comon.object;

import java.util.List;

/** Purchases stored on the device that the game server has not verified yet. */
public class ListPurchaseHistoryObj {
    /**
     * PrefManager replaces a null list with an empty one on read, so callers always get a list.
     */
    private List<PurchaseHistoryObj> data;

    public List<PurchaseHistoryObj> getData() {
        return data;
    }

    public void setData(List<PurchaseHistoryObj> data) {
        this.data = data;
    }
}
