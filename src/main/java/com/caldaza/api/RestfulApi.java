/*
 * Builds the OkHttp client shared by the API tasks and a Retrofit instance on a fixed base URL.
 * getCommonClient returns a new client whose three interceptors run in the order added: the first
 * adds device, app and token headers, the second replays stored cookies as Cookie headers, and the
 * third saves Set-Cookie values from each response into preferences. The cookies saved by the
 * third interceptor are what the second sends on later requests, so cookie state lives in
 * preferences rather than in the client.
 */
package com.caldaza.api;

import android.app.Activity;
import android.content.Context;

import com.game.sdk.comon.config.AuthenConfigs;
import com.game.sdk.comon.config.GameConfigs;
import com.game.sdk.comon.utils.DeviceUtils;
import com.game.sdk.comon.utils.Utils;
import com.caldaza.CaldaZaSDK;
import com.caldaza.utils.Preference;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashSet;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

 class RestfulApi {

    /**
     * Base URL for the Retrofit instance only; PostTask passes full URLs straight to the client.
     */
    private static final String API_BASE_URL = "https://api.gamesdk.example";
    private static RestfulApi INSTANCE;
    private static Retrofit retrofit;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static RestfulApi getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RestfulApi();
            return INSTANCE;
        } else {
            return INSTANCE;
        }
    }

    /**
     * Builds Retrofit on a client from getCommonClient; an exception is printed and swallowed,
     * leaving the static retrofit field without a new value.
     */
    private RestfulApi() {
        try {
            OkHttpClient httpClient = getCommonClient();

            retrofit = new Retrofit.Builder()
                    .baseUrl(API_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient)
                    .build();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Each call builds a fresh client, so callers such as PostTask do not share a connection pool
     * through this method.
     */
    static OkHttpClient getCommonClient() {
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        return new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {

                Activity activity = CaldaZaSDK.activity;
                Context context = CaldaZaSDK.getApplicationContext();

                // Values come from the application context, and getResolution must not return
                // null, or requireNonNull throws inside the interceptor.
                Request.Builder builder =
                        chain.request().newBuilder()
                                .addHeader("caldaza-device", DeviceUtils.getDevice())
                                .addHeader("caldaza-os", DeviceUtils.getOSInfo())
                                .addHeader("caldaza-resolution", Objects.requireNonNull(DeviceUtils.getResolution(context)))
                                .addHeader("caldaza-sdk-version", Utils.getSDKVersion(context))
                                .addHeader("caldaza-appkey", GameConfigs.getInstance().getAppKey())
                                .addHeader("caldaza-app-version", Utils.getGameVersion(context))
                                .addHeader("caldaza-app-version-code", Utils.getGameVersionCode(context))
                                .addHeader("caldaza-network", Utils.getNetwork(context))
                                .addHeader("caldaza-orientation", DeviceUtils.getScreenOrientation(context) + "")
                                .addHeader("caldaza-distributor", Utils.getReferrer(context))
                                .addHeader("caldaza_lang", DeviceUtils.getLanguage())
                                .addHeader("caldaza-advertising-id", DeviceUtils.getAdvertisingID(context));
                // The token header is added only when a token exists, so unauthenticated calls go
                // out without it.
                if (AuthenConfigs.getInstance().getAccessToken() != null)
                    builder.addHeader("caldaza-token", AuthenConfigs.getInstance().getAccessToken());

                return chain.proceed(builder.build());
            }
        }).addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Context context = CaldaZaSDK.getApplicationContext();

                Request.Builder builder = chain.request().newBuilder();

                // With nothing stored, the empty default set means no Cookie headers are added.
                HashSet<String> preferences = (HashSet<String>) Preference.getStringSet(context, "game_shared_pref_cookies", new HashSet<String>());
                for (String cookie : preferences)
                    builder.addHeader("Cookie", cookie);
                return chain.proceed(builder.build());
            }
        }).addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The request goes out first, so any cookies are saved only after the response
                // arrives.
                Response originalResponse = chain.proceed(chain.request());
                if (!originalResponse.headers("Set-Cookie").isEmpty()) {
                    Context context = CaldaZaSDK.getApplicationContext();

                    HashSet<String> cookies = new HashSet<>();

                    for (String header : originalResponse.headers("Set-Cookie")) {
                        cookies.add(header);
                    }

                    // The stored set is replaced by this response's Set-Cookie values alone, while
                    // responses without Set-Cookie leave it untouched.
                    Preference.save(context, "game_shared_pref_cookies", cookies);

                }

                return originalResponse;
            }
        }).build();
    }

    private interface PlfRestService {
    }
}
