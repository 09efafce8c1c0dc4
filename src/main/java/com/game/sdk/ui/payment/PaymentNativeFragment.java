package com.game.sdk.ui.payment;

import android.app.DialogFragment;
import android.os.Bundle;

import com.game.sdk.comon.object.PurchaseHistoryObj;
import com.game.sdk.comon.object.VerifyPurchaseObj;

/** The SDK's payment dialog for the player uid; a paid purchase is reported to PaymentSuccess. */
public class PaymentNativeFragment extends DialogFragment {
    private PaymentSuccess paymentSuccess;

    public interface PaymentSuccess {
        void onIapPaymentSuccess(PurchaseHistoryObj result);

        void onLocalPaymentSuccess(VerifyPurchaseObj responseObj);
    }

    public static PaymentNativeFragment newInstance(String uid, PaymentSuccess paymentSuccess) {
        PaymentNativeFragment fragment = new PaymentNativeFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        fragment.setArguments(args);
        fragment.paymentSuccess = paymentSuccess;
        return fragment;
    }
}
