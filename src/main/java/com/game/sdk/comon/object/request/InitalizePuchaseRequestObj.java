/*
 * Collects what the game server needs to open an order: the character and server area buying, the
 * product, and device facts. Each field has only a setter, so the object is filled and then sent
 * whole; a field never set stays null.
 */
package com.game.sdk.comon.object.request;

/** Body of the call that opens an order on the game server. */
public class InitalizePuchaseRequestObj {
    private String request;
    private String device_id;
    private String method;
    private String character_name;
    private String character_id;
    private String area_id;
    private String area_name;
    private String item_no;
    /**
     * The opened order comes back as InitalizePurchaseObj with its own product_id and an order_no,
     * the key that VerifyPurchaseRequestObj and PurchaseHistoryObj also carry.
     */
    private String product_id;
    private String payload;
    private String invoice_no;
    /**
     * VerifyPurchaseRequestObj carries these same device fields under the same names.
     */
    private String app_version;
    private String sdk_version;
    /**
     * DeviceUtils builds text of these shapes: getDevice joins manufacturer and model with a
     * space, getOSInfo gives "Android " plus the release, getResolution gives width "x" height,
     * e.g. "1080x2340".
     */
    private String device_name;
    private String device_os;
    private String network;
    /**
     * DeviceUtils.getAdvertisingID returns "" until initAdvertising's callback has run, and also
     * when the loaded id was null.
     */
    private String advertising_id;
    private String locale;
    private String resolution;

    public void setRequest(String request) {
        this.request = request;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setCharacter_name(String character_name) {
        this.character_name = character_name;
    }

    public void setCharacter_id(String character_id) {
        this.character_id = character_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public void setItem_no(String item_no) {
        this.item_no = item_no;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setInvoice_no(String invoice_no) {
        this.invoice_no = invoice_no;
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

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setAdvertising_id(String advertising_id) {
        this.advertising_id = advertising_id;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
