/*
 * Retrofit interface of the game server's endpoints. Paths are relative to the base URL that
 * RetrofitClient builds with a trailing slash. GET calls take no parameters. POST calls send their
 * argument as the JSON body through the Gson converter, and each answer is parsed into the
 * declared response type, all of which RetrofitClient.enqueue expects to extend BaseObj.
 */
package com.game.sdk.comon.api;

import com.game.sdk.comon.object.BaseObj;
import com.game.sdk.comon.object.request.InitalizePuchaseRequestObj;
import com.game.sdk.comon.object.request.VerifyPurchaseRequestObj;
import com.game.sdk.comon.object.response.AuthenConfigResponseObj;
import com.game.sdk.comon.object.response.InitialPurchaseResponseObj;
import com.game.sdk.comon.object.response.LoginResponseObj;
import com.game.sdk.comon.object.response.MessInGameResponseObj;
import com.game.sdk.comon.object.response.PaymentItemsResponseObj;
import com.game.sdk.comon.object.response.RetryPaymentResponseObj;
import com.game.sdk.comon.object.response.VerifyPurchaseResponseObj;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/** The game server's REST calls; RetrofitClient adds the app key and the session token to each. */
public interface ApiService {
    @GET("sdk/authen-config")
    Call<AuthenConfigResponseObj> getAuthenConfig();

    /**
     * Login and register share one response type and take their fields as a plain string map.
     */
    @POST("auth/login")
    Call<LoginResponseObj> login(@Body Map<String, String> body);

    @POST("auth/register")
    Call<LoginResponseObj> register(@Body Map<String, String> body);

    @POST("game/charactor")
    Call<BaseObj> saveCharactor(@Body Map<String, String> body);

    @GET("game/messages")
    Call<MessInGameResponseObj> getMessInGame();

    @GET("payment/items")
    Call<PaymentItemsResponseObj> getPaymentItems();

    @POST("payment/initial")
    Call<InitialPurchaseResponseObj> initialPurchase(@Body InitalizePuchaseRequestObj body);

    @POST("payment/verify")
    Call<VerifyPurchaseResponseObj> verifyPurchase(@Body VerifyPurchaseRequestObj body);

    /**
     * Unlike initial and verify, retry sends a plain string map rather than a request object.
     */
    @POST("payment/retry")
    Call<RetryPaymentResponseObj> retryPurchase(@Body Map<String, String> body);
}
