/*
 * Stand-in for the Flexion SDK's item details (the Flexion SDK is not served). The stand-in store knows no prices:
 * an item carries the id it was asked for, as its title too.
 */
package com.flexionmobile.sdk.billing;

public class Item {
    private final String id;

    public Item(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return id;
    }

    public String getDescription() {
        return "";
    }

    public String getPrice() {
        return null;
    }

    public Long getPriceAmountMicros() {
        return null;
    }

    public String getPriceCurrencyCode() {
        return null;
    }
}
