/*
 * Checks how CatappultPay.buyItem launches a purchase URL: as an ACTION_VIEW for result with
 * request code 10003 and no target package while no wallet is present, and aimed at the wallet
 * package once an activity in it handles VIEW.
 */
package com.renrovan.sdk.pay.catappult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class CatappultPayTest {

    @Test
    public void bidOpensAsAPlainViewAndGoesToTheWalletOnceItIsInstalled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String bid = "https://apichain.example/transaction/inapp?product=gem";
        CatappultPay.buyItem(activity, bid);
        ShadowActivity.IntentForResult plain = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW + " " + Uri.parse(bid) + " 10003",
                plain.intent.getAction() + " " + plain.intent.getData() + " " + plain.requestCode);
        assertNull(plain.intent.getPackage());

        // Registering an activity in the wallet package with a default-category VIEW filter is all
        // the second purchase needs to target that package.
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName wallet = new ComponentName("com.appcoins.wallet", "com.appcoins.wallet.Pay");
        pm.addActivityIfNotPresent(wallet);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(wallet, view);
        CatappultPay.buyItem(activity, bid);
        assertEquals(wallet.getPackageName(), shadowOf(activity).getNextStartedActivityForResult().intent.getPackage());
    }
}
