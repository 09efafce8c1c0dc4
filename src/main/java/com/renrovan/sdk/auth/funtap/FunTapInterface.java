/*
 * Callbacks for init, login and logout results: a code, a message, and for login an account id and
 * token.
 */
package com.renrovan.sdk.auth.funtap;

public interface FunTapInterface {
    void initCallback(int error, String msg);
    void loginCallback(int error, String msg, String accountId, String accessToken);
    void logoutCallback(int error, String msg);
}
