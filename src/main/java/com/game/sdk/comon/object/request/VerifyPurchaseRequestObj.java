/*
 * Carries one Google Play purchase to the game server for verification: the order number, the
 * receipt, and the same device fields an order request has. Like that request it has setters only,
 * so unset fields stay null.
 */
package com.game.sdk.comon.object.request;

/** Body of the call that asks the game server to verify a Google Play purchase. */
public class VerifyPurchaseRequestObj {
    /**
     * order_no is also the key PurchaseUtils.removeSuccessPurchase uses to drop a stored purchase.
     */
    private String order_no;
    private String method;
    private String app_version;
    private String sdk_version;
    private String device_name;
    private String device_os;
    private String resolution;
    private String network;
    private String advertising_id;
    private String locale;
    private Receipt receipt;

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_os(String device_os) {
        this.device_os = device_os;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setAdvertising_id(String advertising_id) {
        this.advertising_id = advertising_id;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setReceipt(Receipt receipt) {
        this.receipt = receipt;
    }

    /** The Google Play purchase as sent for verification. */
    public static class Receipt {
        /**
         * PurchaseHistoryObj keeps a Receipt inside the purchases PrefManager saves as Gson JSON,
         * so these three field names are stored keys too and must stay as they are for saved
         * purchases to read back.
         */
        private String data;
        private String itemType;
        private String signature;

        public void setData(String data) {
            this.data = data;
        }

        public void setItemType(String itemType) {
            this.itemType = itemType;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }
    }
}
