package com.game.sdk.comon.object;

/** A product the SDK's payment dialog offers. */
public class PaymentItemObj {
    private String product_id;
    private String name;
    /**
     * A whole number; no currency or decimal part is carried.
     */
    private int price;

    public String getProduct_id() {
        return product_id;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }
}
