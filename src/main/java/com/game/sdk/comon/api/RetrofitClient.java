/*
 * Holds one lazily built ApiService. Its interceptor reads the app key and the access token from
 * PrefManager on every request, so a new token applies without rebuilding. clearInstant drops the
 * service so the next getService builds a fresh one from the current base URL. enqueue wraps a
 * call for a BaseView, showing progress before the call, hiding it on every outcome, then calling
 * success or error.
 */
package com.game.sdk.comon.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.caldaza.utils.Constants;
import com.game.sdk.comon.game.GameSdk;
import com.game.sdk.comon.object.BaseObj;
import com.game.sdk.comon.presenter.BaseView;
import com.game.sdk.comon.sharePref.PrefManager;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The game server's client, built on first use against Constants.BASE_URL_DOMAIN (so a base URL set before then is
 * the one used) and dropped by clearInstant. Answers come back on the main thread.
 */
public class RetrofitClient {
    /**
     * Null until the first getService and again after clearInstant.
     */
    private static ApiService service;

    public static ApiService getService() {
        if (service == null) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder builder = chain.request().newBuilder()
                            .addHeader(Constants.CALDAZA_APPKEY, PrefManager.getAppKey(GameSdk.getInstance().getApplication()));
                    String token = PrefManager.getAccessToken(GameSdk.getInstance().getApplication());
                    // A null or empty token adds no Authorization header, so calls made before
                    // login go out with the app key only.
                    if (!TextUtils.isEmpty(token)) builder.addHeader("Authorization", "Bearer " + token);
                    return chain.proceed(builder.build());
                }
            }).build();
            // Retrofit runs callbacks through this executor, which posts them to the main looper
            // so BaseView methods can touch the UI.
            final Handler main = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL_DOMAIN + "/")
                    .client(client)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            main.post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }

    public static void clearInstant() {
        service = null;
    }

    /**
     * Runs a call for a presenter: progress around it, then success with an answer of status 0, else error with an
     * errType object that carries the server's status and message (or the network failure's).
     */
    public static <T extends BaseObj> void enqueue(Call<T> call, final BaseView view, final Class<? extends BaseObj> errType) {
        view.showProgress("");
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                view.hideProgress();
                T body = response.body();
                // Only a parsed body with status 0 counts as success. For example, an HTTP 404
                // without a parseable body reaches error with status 404 and the HTTP reason text.
                if (body != null && body.getStatus() == 0) {
                    view.success(body);
                } else {
                    view.error(error(errType, body == null ? response.code() : body.getStatus(),
                            body == null ? response.message() : body.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                view.hideProgress();
                // Status -1 marks a network or conversion failure, apart from HTTP codes and
                // server statuses.
                view.error(error(errType, -1, t.getMessage()));
            }
        });
    }

    private static BaseObj error(Class<? extends BaseObj> errType, int status, String message) {
        BaseObj err;
        try {
            // newInstance needs an accessible no-argument constructor; if it fails, a plain
            // BaseObj carries the status and message instead, so view.error always gets an object.
            err = errType.newInstance();
        } catch (Exception e) {
            err = new BaseObj();
        }
        err.setStatus(status);
        err.setMessage(message);
        return err;
    }
}
