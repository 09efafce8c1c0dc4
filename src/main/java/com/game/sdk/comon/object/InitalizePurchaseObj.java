package com.game.sdk.comon.object;

/** The order the game server opened for a purchase. */
public class InitalizePurchaseObj {
    private String product_id;
    /**
     * The order number that verification and the stored purchase history refer to.
     */
    private String order_no;

    public String getProduct_id() {
        return product_id;
    }

    public String getOrder_no() {
        return order_no;
    }
}
