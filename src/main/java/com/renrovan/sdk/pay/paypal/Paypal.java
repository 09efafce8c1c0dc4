/*
 * Starts a purchase screen from a stored Application context and reports failures to a listener.
 * init must succeed before buyItem, because buyItem reads the application that init stores.
 * buyItem parses the product JSON, starts PayPalActivity in a new task with the raw JSON as an
 * extra, then hands the parsed object and listener to that activity. Each early failure calls the
 * listener with ok false and a null order id.
 */
package com.renrovan.sdk.pay.paypal;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.renrovan.sdk.debug.Debug;
import com.renrovan.sdk.json.Json;

public class Paypal {

    public Paypal() {
    }

    /**
     * 初始化
     *
     * @param application 不能为null
     * @return 成功否
     */
    public boolean init(Application application,String productJson) {
        if (null == application) {
            logUnity("Fail init paypal native while application null.");
            return false;
        }

        mApplication = application;

        logUnity("Initial paypal native.");
        return true;
    }

    public boolean buyItem(String productJson, PaypalPurchaseListener listener) {
        Json productJobj = Json.json(productJson);
        if (null == productJobj) {
            logUnity("Fail buy item with paypal native while productJson null.");
            // Parsing yielded null, so the purchase is reported as failed before any activity is
            // started.
            notifyBuyFinish(false, "Product json null.", productJson, null, listener);
            return false;
        }

        Context context = mApplication;
        if (null == context) {
            logUnity("Fail buy paypal native while application null.");
            notifyBuyFinish(false, "Application null.", productJson, null, listener);
            return false;
        }

        try {
            logUnity("To start paypal activity.");

            // FLAG_ACTIVITY_NEW_TASK is required because an Application context, not an Activity,
            // starts the activity.
            context.startActivity(new Intent(context, PayPalActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(PayPalActivity.PRODUCT_JSON,productJson));

            PayPalActivity.setPaypalPurchaseListener(productJobj,listener);

            // True only means the start request did not throw, not that payment succeeded.
            return true;
        } catch (Exception e) {
            logUnity("Exception start paypal activity.e="+e);
            notifyBuyFinish(false,"Exception start paypal activity.e="+e,productJson,null,listener);
            return false;
        }
    }

    private Application mApplication;

    /**
     * orderId is passed as the listener's resultData and productJson as its userDataJ, so the
     * argument order differs between the two signatures.
     */
    private static void notifyBuyFinish(boolean ok, String status, String productJson, String orderId, PaypalPurchaseListener listener) {
        if (null != listener) {
            listener.OnFinish(ok, status, orderId, productJson);
        }
    }

    private static void logUnity(String msg) {
        // A null message is logged as an empty string.
        Debug.D("Unity", null == msg ? "" : msg);
    }

}
