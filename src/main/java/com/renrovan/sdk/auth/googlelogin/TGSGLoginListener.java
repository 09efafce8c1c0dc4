/*
 * Receives init, login and logout outcomes; login carries a code, ids, a token and a message.
 */
package com.renrovan.sdk.auth.googlelogin;

public interface TGSGLoginListener {
    void onInitResult(boolean result,String code,String message);
    void onLoginResult(int resultCode,String openId, String token, String userId, String message);
    void onLogoutResult(boolean result,String message);
}
