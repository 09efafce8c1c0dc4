/*
 * Runs Google sign-in through the Android Credential Manager and reports to one TGSGLoginListener
 * held in static state. Initialize must succeed first: it stores the activity, listener and client
 * id and creates the CredentialManager the other calls use. Login, SwitchAccount and Logout go
 * through googleClearCredential, whose boolean result either starts googleLogin or is passed on as
 * the logout result. googleLogin requests a Google ID token, reads the account id from the token
 * payload and reports code 0, 1 or 2 with a JSON profile or an error message.
 */
package com.renrovan.sdk.auth.googlelogin;

import android.app.Activity;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.renrovan.sdk.debug.Debug;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class TGSGLoginInterface {

    private static String TAG = "tgsLog:SDKAuthGoogle";
    private static Activity mActivity;
    private static TGSGLoginListener mListener;
    private static String mClientId;
    private static CredentialManager credentialManager;

    /**
     * Codes passed as resultCode to onLoginResult; unlike the FunTap codes, failure here is 2, not
     * -1.
     */
    private static final int loginSuccess = 0;
    private static final int loginCancel = 1;
    private static final int loginFailed = 2;

    /**
     * Lets the clear step hand its outcome to whichever action follows it, a login or a logout
     * report.
     */
    private interface GoogleClearCredentialCallback {
        void onResult(boolean result);
    }

    /**
     * Checks run in order and each failure returns early. A null activity or listener is only
     * logged, because no listener is available to tell, while an empty client id is reported as
     * false through onInitResult. The activity is stored before the listener check, so a call with
     * a null listener still replaces it. On success the second argument carries the text success
     * and the third is empty.
     */
    public static void Initialize(Activity activity, String clientId, TGSGLoginListener listener) {
        Debug.D(TAG, "Native Initialize");

        if (activity == null) {
            Debug.E(TAG, "Initialize: error activity is empty");
            return;
        }
        mActivity = activity;
        if (listener == null) {
            Debug.E(TAG, "Initialize: error listener is empty");
            return;
        }
        mListener = listener;
        if (TextUtils.isEmpty(clientId)) {
            Debug.E(TAG, "Initialize: error AppKey(ClientId) is empty");
            mListener.onInitResult(false,"google login Initialize error: AppKey(ClientId) is empty","");
            return;
        }
        mClientId = clientId;

        try {
            // If create throws, the assignment never happens, credentialManager keeps its previous
            // value and the exception message is reported with false.
            credentialManager = CredentialManager.Companion.create(mActivity);
            mListener.onInitResult(true,"success","");
        } catch (Exception e) {
            mListener.onInitResult(false,e.getMessage(),"");
        }
    }

    /**
     * The clear result b is ignored, so a login attempt follows whether or not the clear
     * succeeded.
     */
    public static void SwitchAccount(){
        try{
            Debug.D(TAG, "Native SwitchAccount");

            googleClearCredential((b) -> googleLogin());
        } catch (Exception e) {
            Debug.D(TAG, "Native SwitchAccount e:" + e.getMessage());
        }
    }

    /**
     * When isClear is true, credential state is cleared first and googleLogin starts from the
     * clear callback; otherwise it starts directly. Either way the outcome arrives later through
     * onLoginResult, so the end log only means the request was sent.
     */
    public static void Login(boolean isClear) {
        try {
            Debug.D(TAG, "Native Login");

            if(mActivity == null || mListener == null){
                Debug.E("SDKAuthGoogle", "Login: do not Init!");
                return;
            }

            if (isClear){
                googleClearCredential((b) -> googleLogin());
                return;
            }
            googleLogin();
            Debug.D(TAG, "Native Login end");

        } catch (Exception e) {
            Debug.D(TAG, "Native Login e:" + e.getMessage());
        }
    }

    public static void Logout() {
        Debug.D(TAG, "Native Logout");

        try {
            Debug.D(TAG, "Native Logout...signOut");

            // The clear outcome becomes the logout result: true when the clear succeeds, false
            // when no manager exists, the library reports an error or the request throws.
            googleClearCredential(b-> {
                if(mListener != null){
                    mListener.onLogoutResult(b,"");
                }
            });
        } catch (Exception e) {
            Debug.D(TAG, "Native Logout e:" + e.getMessage());
        }
    }

    /**
     * Reports false when no manager exists, when the request throws or when the library reports an
     * error, and true when it reports success; nothing is reported when callback is null.
     * Runnable::run runs the result directly on whichever thread the library delivers it on.
     */
    private static void googleClearCredential(GoogleClearCredentialCallback callback){
        if (credentialManager == null) {
            Debug.D(TAG, "googleClearCredential credentialManager is null");

            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        try {
            ClearCredentialStateRequest clearRequest = new ClearCredentialStateRequest();
            credentialManager.clearCredentialStateAsync(
                    clearRequest,
                    null,
                    Runnable::run,
                    new CredentialManagerCallback<Void, ClearCredentialException>() {
                        @Override
                        public void onResult(Void result) {
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        }

                        @Override
                        public void onError(ClearCredentialException e) {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            Debug.D(TAG, "googleClearCredential e:" + e.getMessage());

            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    /**
     * Builds a request with one Sign in with Google option for the stored client id and sends it
     * without a cancellation signal. Results run on a newly created single-thread executor, so
     * listener methods are called off the main thread and any UI work there must switch threads.
     */
    private static void googleLogin(){
        GetSignInWithGoogleOption signInWithGoogleOption = new GetSignInWithGoogleOption.Builder(mClientId).build();


        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(signInWithGoogleOption)
                .build();

        CancellationSignal cancellationSignal = null;
        credentialManager.getCredentialAsync(
                mActivity,
                request,
                cancellationSignal,
                Executors.newSingleThreadExecutor(),
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {

                    @Override
                    public void onResult(GetCredentialResponse result) {

                        // Only a CustomCredential of the Google ID token type is accepted; any
                        // other credential ends in loginFailed with a fixed message.
                        Credential credential = result.getCredential();
                        if (credential instanceof CustomCredential) {

                            final String googleIdTokenType = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
                            if (googleIdTokenType.equals(credential.getType())) {
                                try {
                                    Debug.D(TAG, "onResult: GoogleIdTokenCredential");

                                    GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(((CustomCredential) credential).getData());

                                    // Fallback kept when the payload cannot be read; for example,
                                    // a token with no dot gives pieces only one part, and
                                    // pieces[1] throws.
                                    String accountId = "AUTH_BY_JWT";
                                    try {
                                        // A JWT is header.payload.signature, so for aaa.bbb.ccc
                                        // pieces[1] is bbb, the base64url payload whose sub claim
                                        // becomes the account id.
                                        String[] pieces = googleIdTokenCredential.getIdToken().split("\\.");
                                        byte[] data = Base64.decode(pieces[1], Base64.URL_SAFE);
                                        String payload = new String(data, StandardCharsets.UTF_8);

                                        JSONObject jwtObj = new JSONObject(payload);
                                        accountId = jwtObj.get("sub").toString();
                                    } catch (Exception exp) {
                                        Debug.D(TAG, "Received an invalid google id token response", exp);
                                    }

                                    // Profile JSON sent as the success message. With org.json,
                                    // putting a null value removes the key, so absent name fields
                                    // are missing, and photoUrl is added only when a picture URI
                                    // exists.
                                    JSONObject resultObj = new JSONObject();
                                    resultObj.put("tokenId", googleIdTokenCredential.getIdToken());
                                    resultObj.put("email", googleIdTokenCredential.getId());
                                    resultObj.put("displayName", googleIdTokenCredential.getDisplayName());
                                    resultObj.put("givenName", googleIdTokenCredential.getGivenName());
                                    resultObj.put("familyName", googleIdTokenCredential.getFamilyName());
                                    if (googleIdTokenCredential.getProfilePictureUri() != null) {
                                        resultObj.put("photoUrl", googleIdTokenCredential.getProfilePictureUri().toString());
                                    }

                                    if(mListener != null){
                                        // openId is the sub claim or the fallback, token is the
                                        // raw ID token, and userId is getId, the same value stored
                                        // as email.
                                        mListener.onLoginResult(
                                                loginSuccess,accountId, googleIdTokenCredential.getIdToken(),
                                                googleIdTokenCredential.getId(), resultObj.toString());
                                    }
                                } catch (Exception e) {
                                    // Reached when createFrom or JSON building throws; the
                                    // exception message becomes the failure message.
                                    Debug.D(TAG, "Received an invalid google id token response", e);
                                    if(mListener != null){
                                        mListener.onLoginResult(
                                                        loginFailed,"", "", "",
                                                        e.getMessage());
                                    }
                                }
                            } else {
                                Debug.D(TAG, "onResult: CustomCredential");

                                // Catch any unrecognized credential type here.
                                if(mListener != null){
                                    mListener.onLoginResult(
                                                    loginFailed,"", "", "",
                                                    "Received an invalid google id token response");
                                }
                            }
                        } else {
                            // Catch any unrecognized credential type here.
                            Debug.D(TAG, "onResult not CustomCredential: CustomCredential");

                            if(mListener != null){
                                mListener.onLoginResult(
                                                loginFailed,"", "", "",
                                                "Received an invalid google id token response, not CustomCredential");
                            }
                        }
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        // Handle failure
                        Debug.D(TAG, "onError: " + e.getMessage());

                        // Only a cancellation exception maps to loginCancel; any other
                        // GetCredentialException is reported as loginFailed with its message.
                        int code = loginFailed;
                        if (e instanceof GetCredentialCancellationException) {
                            code = loginCancel;
                        }

                        if(mListener != null){
                            mListener.onLoginResult(code, "", "", "",
                                    e.getMessage());
                        }
                    }

                }
        );
    }
}
