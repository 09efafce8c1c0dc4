/*
 * A WebSocket client built on the Java-WebSocket library with the RFC 6455 draft. Its event
 * callbacks only log through Debug.D, so open, message, close and error events have no other
 * effect here, and SSL parameters are left to the base class.
 */
package com.renrovan.sdk.chat;

import com.renrovan.sdk.debug.Debug;

import java.net.URI;

import javax.net.ssl.SSLParameters;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class ChatWebSocketClient extends WebSocketClient {
    private static final String TAG = "chat.ChatWebSocket";

    public ChatWebSocketClient(URI serverUri) {
        super(serverUri, new Draft_6455());
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        Debug.D(TAG, "onOpen: " + serverHandshake.getHttpStatusMessage());
    }

    @Override
    public void onMessage(String s) {
        Debug.D(TAG, "onMessage: " + s);
    }

    /**
     * i is the close code and b tells whether the remote side closed; only the reason text s is
     * logged.
     */
    @Override
    public void onClose(int i, String s, boolean b) {
        Debug.D(TAG, "onClose: " + s);
    }

    @Override
    public void onError(Exception e) {
        Debug.D(TAG, "onError: " + e.getMessage());
    }

    @Override
    protected void onSetSSLParameters(SSLParameters sslParameters) {
        super.onSetSSLParameters(sslParameters);

    }
}
