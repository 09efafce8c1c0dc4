/*
 * Builds each payment request and hands it to RetrofitClient.enqueue with the view for its results
 * and a per-call class: BaseObj for the product list, a matching ErrObj class otherwise. Every
 * method first records its Call in one shared field, which cancelRequest uses.
 */
package com.game.sdk.ui.payment;

import com.game.sdk.comon.api.RetrofitClient;
import com.game.sdk.comon.object.BaseObj;
import com.game.sdk.comon.object.err.InitialPurchaseErrObj;
import com.game.sdk.comon.object.err.RetryPaymentErrObj;
import com.game.sdk.comon.object.err.VerifyPurchaseErrObj;
import com.game.sdk.comon.object.request.InitalizePuchaseRequestObj;
import com.game.sdk.comon.object.request.VerifyPurchaseRequestObj;
import com.game.sdk.comon.object.response.InitialPurchaseResponseObj;
import com.game.sdk.comon.object.response.PaymentItemsResponseObj;
import com.game.sdk.comon.object.response.RetryPaymentResponseObj;
import com.game.sdk.comon.object.response.VerifyPurchaseResponseObj;
import com.game.sdk.comon.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class PaymentPresenterImpl implements IPaymentPresenter {
    private final BaseView view;
    /**
     * Holds only the latest call. Each request overwrites it, so cancelRequest reaches the most
     * recent one and earlier calls keep running.
     */
    private Call<?> call;

    public PaymentPresenterImpl(BaseView view) {
        this.view = view;
    }

    @Override
    public void initialPurchase(InitalizePuchaseRequestObj body) {
        Call<InitialPurchaseResponseObj> c = RetrofitClient.getService().initialPurchase(body);
        // Stored before enqueue, so cancelRequest can reach a call that is still running.
        call = c;
        RetrofitClient.enqueue(c, view, InitialPurchaseErrObj.class);
    }

    @Override
    public void verifyPurchase(VerifyPurchaseRequestObj body) {
        Call<VerifyPurchaseResponseObj> c = RetrofitClient.getService().verifyPurchase(body);
        call = c;
        RetrofitClient.enqueue(c, view, VerifyPurchaseErrObj.class);
    }

    public void getPaymentItems() {
        Call<PaymentItemsResponseObj> c = RetrofitClient.getService().getPaymentItems();
        call = c;
        RetrofitClient.enqueue(c, view, BaseObj.class);
    }

    /**
     * Not part of IPaymentPresenter. It sends a seven-key body with the values as passed and, like
     * the others, becomes the call cancelRequest targets.
     */
    public void retryPurchase(String appId, String userId, String characterId, String areaId, String gamePackage,
                              String purchaseToken, String itemNo) {
        Map<String, String> body = new HashMap<>();
        body.put("app_id", appId);
        body.put("user_id", userId);
        body.put("character_id", characterId);
        body.put("area_id", areaId);
        body.put("game_package", gamePackage);
        body.put("purchase_token", purchaseToken);
        body.put("item_no", itemNo);
        Call<RetryPaymentResponseObj> c = RetrofitClient.getService().retryPurchase(body);
        call = c;
        RetrofitClient.enqueue(c, view, RetryPaymentErrObj.class);
    }

    @Override
    public void cancelRequest() {
        // With no request made yet the field is null and this does nothing.
        if (call != null) call.cancel();
    }
}
