package com.renrovan.sdk.auth.googleplaygames;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.Task;
import com.renrovan.sdk.core.Codes;
import com.renrovan.sdk.core.OnAndroidNativeCallback;
import com.renrovan.sdk.debug.Debug;
import com.renrovan.sdk.json.Json;
import com.renrovan.sdk.unity.UnityPlayer;

/**
 * Bridges Play Games sign-in to a native callback.
 */
public class GooglePlayGames {

    private String mClientId = null;

    /**
     * A null context falls back to the Unity application. Every early exit reports
     * CODE_ARGS_INVALID and leaves the SDK uninitialized.
     */
    public void init(Context context, String jsonInitArg, OnAndroidNativeCallback callback) {

        if(context == null){
            context = UnityPlayer.getApplication();
        }

        if(context == null){
            Debug.D("Fail init google play games while context invalid.");
            notifyNativeCallback(Codes.CODE_ARGS_INVALID, "Android context invalid.", null, callback);
            return;
        }

        Json jsonArg = Json.json(jsonInitArg);
        if(jsonArg == null){
            Debug.D("Fail init google play games while init arg json invalid.");
            notifyNativeCallback(Codes.CODE_ARGS_INVALID, "Init arg json invalid.", null, callback);
            return;
        }

        // The client id is kept for requestServerSideAccess, which fails with CODE_ARGS_INVALID
        // until a later init stores a non-empty id.
        mClientId = jsonArg.optString("id");
        if(mClientId == null || mClientId.length() <= 0){
            Debug.D("Fail init google play games while init arg client id invalid.");
            notifyNativeCallback(Codes.CODE_ARGS_INVALID, "Init arg client id invalid.", null, callback);
            return;
        }

        Debug.D("Initial google play games.");
        PlayGamesSdk.initialize(context);

        notifyNativeCallback(Codes.CODE_SUCCEED, "Init succeed", null, callback);

    }

    public void test(Activity activity){

        PlayersClient client = PlayGames.getPlayersClient(activity);

    }

    /**
     * Returns false only for a null activity. A null task still returns true after reporting
     * CODE_FAIL, so the return value does not tell the caller whether a result is pending.
     */
    public boolean loadCurrentPlayer(Activity activity, OnAndroidNativeCallback callback){

        if(activity == null){
            Debug.D("Fail get google play games current player while arg activity is null.");
            notifyNativeCallback(Codes.CODE_FAIL, "Arg activity is null.", null, callback);
            return false;
        }

        PlayersClient playerClient = PlayGames.getPlayersClient(activity);

        Task<Player> task = playerClient == null ? null : playerClient.getCurrentPlayer();
        if(task == null){
            Debug.D("Fail get google play games current player while player client task is null.");
            notifyNativeCallback(Codes.CODE_FAIL, "Client player client task is null.", null, callback);
            return true;
        }

        return task.addOnCompleteListener(task1 -> {

            try {

                // getResult throws on a failed task; the catch below turns that into a CODE_FAIL
                // callback instead of an escaped exception.
                Player player = task1 == null ? null : task1.getResult();

                Json jsonData = player == null ? null : new Json().putSafe("id", player.getPlayerId()).putSafe("name", player.getDisplayName());

                // The message is the text of getException(), which is the string "null" on success
                // because of the string concatenation.
                notifyNativeCallback(player == null ? Codes.CODE_FAIL : Codes.CODE_SUCCEED, task1 == null ? null : ("" + task1.getException()), jsonData == null ? null : jsonData.toString(), callback);

            }catch (Exception e){

                Debug.D("Exception get google play games current player.e=" + e);
                e.printStackTrace();

                notifyNativeCallback(Codes.CODE_FAIL, "Exception get google play games current player.e=" + e, null, callback);

            }

        }) != null;

    }

    /**
     * Calls signIn() rather than only reading state, so this check can trigger a sign-in attempt.
     * It reports CODE_SUCCEED only when the result says authenticated.
     */
    public boolean checkAuthenticated(Activity activity, OnAndroidNativeCallback callback){

        if(activity == null){
            Debug.D("Fail check is google play games is authenticated while arg activity is null.");
            notifyNativeCallback(Codes.CODE_FAIL, "Arg activity is null.", null, callback);
            return false;
        }

        GamesSignInClient client = PlayGames.getGamesSignInClient(activity);

        Task<AuthenticationResult> task = client == null ? null : client.signIn();
        if(task == null){
            Debug.D("Fail check is google play games is authenticated while client task is null." + client);
            notifyNativeCallback(Codes.CODE_FAIL, "Client games sign client task is null." + client, null, callback);
            return true;
        }

        return task.addOnCompleteListener(task1 ->{

            // a failed task throws on getResult(), so only read the result of a successful one
            AuthenticationResult authenticationResult = (task1 == null || !task1.isSuccessful()) ? null : task1.getResult();
            notifyNativeCallback((authenticationResult != null && authenticationResult.isAuthenticated()) ? Codes.CODE_SUCCEED : Codes.CODE_FAIL, task1 == null ? null : ("" + task1.getException()), null, callback);

        }) != null;

    }

    /**
     * Sends the server auth code as the data string on success. Unlike the other calls, the
     * activity and client are not null-checked here.
     */
    public void requestServerSideAccess(Activity activity, boolean forceRefreshToken, OnAndroidNativeCallback callback){

        String clientId = mClientId;
        if(clientId == null || clientId.length() <= 0){
            notifyNativeCallback(Codes.CODE_ARGS_INVALID, "Client id invalid.", null, callback);
            return;
        }

        Debug.D("Requesting google play games server side access." + forceRefreshToken);

        GamesSignInClient client = PlayGames.getGamesSignInClient(activity);

        Task<String> task = client.requestServerSideAccess(clientId, forceRefreshToken);
        task.addOnCompleteListener(task1 -> {

            if (task1.isSuccessful()) {

                String serverAuthCode = task1.getResult();
                Debug.D("Succeed request google play games server side access.");
                notifyNativeCallback(Codes.CODE_SUCCEED, "Succeed.", serverAuthCode, callback);

            } else {

                Exception exception = task1.getException();
                Debug.D("Fail request google play games server side access.clientId=" + clientId + " exception=" + exception);
                notifyNativeCallback(Codes.CODE_FAIL, "Fail." + (exception == null ? "" : exception.toString()), null, callback);

            }

        });

    }

    /**
     * Callbacks never receive null strings; null message or data become empty strings. A null
     * callback drops the result silently.
     */
    private void notifyNativeCallback(int resultCode, String message, String data, OnAndroidNativeCallback callback){
        if(callback != null){
            callback.OnAndroidNativeCallback(resultCode, message == null ? "" : message, data == null ? "" : data);
        }
    }

}
