package com.game.sdk.comon.object;

/** The game server's verdict on a verified purchase. */
public class VerifyPurchaseObj {
    /**
     * The purchase's own status, separate from the answer's BaseObj status.
     */
    private int status;
    private String order_no;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getMessage() {
        return message;
    }
}
