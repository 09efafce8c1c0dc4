/*
 * Holds one paid purchase with the order, character, server area and account it belongs to, plus
 * the receipt to send for verification. PrefManager stores lists of these as Gson JSON, so the
 * field names are the stored keys: renaming one leaves purchases saved earlier with that field
 * null.
 */
package com.game.sdk.comon.object;

import com.game.sdk.comon.object.request.VerifyPurchaseRequestObj;

/** A paid Google Play purchase kept until the game server has verified it. */
public class PurchaseHistoryObj {
    private String area_id;
    private String charactor_id;
    private String order_no;
    private VerifyPurchaseRequestObj.Receipt receipt;
    private boolean is_send;
    /**
     * PurchaseUtils.removeSuccessPurchase finds the stored list by this account id and matches
     * entries by order_no, so both must be set.
     */
    private String account_id;

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getCharactor_id() {
        return charactor_id;
    }

    public void setCharactor_id(String charactor_id) {
        this.charactor_id = charactor_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public VerifyPurchaseRequestObj.Receipt getReceipt() {
        return receipt;
    }

    public void setReceipt(VerifyPurchaseRequestObj.Receipt receipt) {
        this.receipt = receipt;
    }

    public boolean getIs_send() {
        return is_send;
    }

    public void setIs_send(boolean is_send) {
        this.is_send = is_send;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }
}
