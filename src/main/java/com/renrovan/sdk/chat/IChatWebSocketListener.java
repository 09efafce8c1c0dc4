/*
 * Callbacks through which the service delivers received frames and login results.
 */
package com.renrovan.sdk.chat;

public interface IChatWebSocketListener {
    void onMessage(String msg);
    void onLoginSuccess(Boolean isWebSocketConnect, String msg);
}
