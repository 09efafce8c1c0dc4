/*
 * Runs a chat WebSocket connection inside an Android Service, with every connect, reconnect and
 * close step posted to one background HandlerThread so the blocking socket calls run one at a time
 * off the caller's thread. login, reconnect and close only queue message codes, which the handler
 * turns into doConnect, doReconnect or doClose. ConstantUtil.isEnableJson picks one of two client
 * builders. The JSON client authenticates through URL parameters and a bearer header, and reports
 * login as soon as the socket opens. The older client walks a three-step handshake through
 * ChatManager before reporting login, and forwards every other frame to the listener.
 */
package com.renrovan.sdk.chat;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.renrovan.sdk.debug.Debug;

import java.net.URI;
import java.net.URLEncoder;

import org.java_websocket.handshake.ServerHandshake;

public class ChatWebSocketService extends Service {
    private static final String TAG = "chat.WebSocketService";

    /**
     * Delay in milliseconds between reconnect checks. Each OPT_RECONNECT_IF_NEED run schedules the
     * next one this far ahead, so a closed socket is retried about every 10 seconds.
     */
    private final int HANDLER_TIME_INTERVAL = 10 * 1000; // 10s

    private final ChatSocketClientBinder mBinder = new ChatSocketClientBinder();
    private ChatWebSocketClient mChatClient;
    private Handler mHandler;
    private HandlerThread handlerThread;
    /**
     * User id the current client was built for. login compares it with ConstantUtil.sUserID to
     * choose between building a new client and reusing the old one.
     */
    private String mLastLoginUserId;

    public ChatWebSocketService() {
    }

    public ChatWebSocketClient getChatClient() {
        return this.mChatClient;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Debug.I(TAG, "ChatWebSocketService onBind");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //create another thread for chat client
        handlerThread = new HandlerThread("TgsChatThread");
        handlerThread.start();

        // Messages run in the order they are queued on this single thread, so a blocking connect
        // finishes before any later reconnect or close message starts.
        mHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Debug.D(TAG, "mHandler handleMessage: " + msg.what);
                switch (msg.what) {
                    case OPT_CONNECT:
                        doConnect();
                        break;
                    case OPT_RECONNECT_IF_NEED:
                        doReconnect();
                        break;
                    case OPT_CLOSE:
                        doClose();
                        break;
                }

                // Returning false also lets the Handler's own handleMessage run after this switch
                // has done the work.
                return false;
            }
        });
    }

    /**
     * These are final ints set from constants, so they count as compile-time constants, which the
     * case labels above need.
     */
    private final int OPT_CONNECT = 1;
    private final int OPT_RECONNECT_IF_NEED = 2;
    private final int OPT_CLOSE = 3;

    /**
     * A new user id needs a new URL and header, so a full connect is queued. For example, after
     * logging in as "a" with sUserID now "b", OPT_CONNECT is sent; with "a" again and a client
     * present, only a reconnect check is queued.
     */
    void login() {
        if (mChatClient == null || mLastLoginUserId == null
                || !TextUtils.equals(ConstantUtil.sUserID, mLastLoginUserId)) {
            mHandler.sendEmptyMessage(OPT_CONNECT);
        } else {
            reconnect();
        }
    }

    void reconnect() {
        // Removing the pending check first keeps at most one check queued, so repeated calls do
        // not start parallel 10-second loops.
        mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
        mHandler.sendEmptyMessage(OPT_RECONNECT_IF_NEED);
    }

    void close() {
        // Dropping the pending check ends the self-rescheduling loop, because doClose never posts
        // a new one.
        mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
        mHandler.sendEmptyMessage(OPT_CLOSE);
    }

    /**
     * Builds the client without connecting it. If sActivity is null, or building throws,
     * mChatClient stays as it was, which is null when called from doConnect, so doConnect skips
     * the connect.
     */
    public void initWebsocketClient() {

        if (!ConstantUtil.isEnableJson) {
            initWebsocketClientOld();
            return;
        }

        try {
            Debug.D(TAG, "=>initWebsocketClient");

            if (ConstantUtil.sActivity == null) {
                return;
            }

            StringBuilder ustr = new StringBuilder();
            // Only the jid is URL-encoded as UTF-8. Server, port, package name and client id go
            // into the URL as they are.
            ustr.append("wss://").append(ConstantUtil.sServerUrl + ":" + ConstantUtil.sServerPort +
                    "/tgs/cproxy/ws?bundle_id=" + ConstantUtil.sActivity.getPackageName() + "&client_id=" + ConstantUtil.sClientId +
                    "&protocl=json&jid=" + URLEncoder.encode(ConstantUtil.sUserID, "UTF-8"));

            mChatClient = new ChatWebSocketClient(URI.create(ustr.toString())) {
                @Override
                public void onMessage(String response) {

                    try {
                        if (ChatManager.getInstance().getChatWebSocketListener() != null) {
                            ChatManager.getInstance().getChatWebSocketListener()
                                    .onMessage(response);
                        }
                    } catch (Exception e) {
                        ErrorUtils.printExceptionInfo(e);
                    }
                }

                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Debug.I(TAG, "=>initSocketClient onOpen");

                    // No handshake runs in this mode: login success is reported on open, posted to
                    // the activity's UI thread.
                    if (ConstantUtil.sActivity != null && ChatManager.getInstance().getChatWebSocketListener() != null) {
                        ConstantUtil.sActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ChatManager.getInstance().getChatWebSocketListener().onLoginSuccess(true, "success");
                            }
                        });
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Debug.E(TAG, "=>initSocketClient onClose, code:" + code + ", reason: " + reason + ", remote: " + remote);
                }

                @Override
                public void onError(Exception ex) {
                    Debug.E(TAG, "=>initSocketClient onError: " + ex.getMessage());
                }
            };

            // sPassword is sent as a bearer token in the Authorization header of the opening HTTP
            // request.
            mChatClient.addHeader("Authorization", "Bearer " + ConstantUtil.sPassword);
            // A value of 0 turns off the library's ping-based lost-connection detection, so a
            // dropped socket is only noticed by doReconnect's isClosed check when that loop is
            // running.
            mChatClient.setConnectionLostTimeout(0);

            // Set only after the client is built; if anything above throws, the previous id is
            // kept.
            mLastLoginUserId = ConstantUtil.sUserID;
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void initWebsocketClientOld() {
        try {
            Debug.D(TAG, "=>initWebsocketClient");

            if (ConstantUtil.sActivity == null) {
                return;
            }

            StringBuilder ustr = new StringBuilder();
            ustr.append("wss://").append(ConstantUtil.sServerUrl + ":" + ConstantUtil.sServerPort +
                    "/tgs/cproxy/ws?bundle_id=" + ConstantUtil.sActivity.getPackageName() + "&client_id=" + ConstantUtil.sClientId);

            mChatClient = new ChatWebSocketClient(URI.create(ustr.toString())) {
                @Override
                public void onMessage(String response) {
                    try {
                        // Each handshake reply triggers the next request: a reply to step one
                        // sends step two, a reply to step two sends step three. Frames matching
                        // none of the three go to the listener.
                        if (ChatManager.getInstance().isHandshakeOneSuccess(response)) {
                            Debug.D(TAG, "=>initWebsocketClient....handshake one success");
                            ChatManager.getInstance().connectHandshakeTwo();
                        } else if (ChatManager.getInstance().isHandshakeTwoSuccess(response)) {
                            Debug.D(TAG, "=>initWebsocketClient....handshake two success");
                            ChatManager.getInstance().connectHandshakeThree();
                        } else if (ChatManager.getInstance().isHandshakeThreeSuccess(response)) {
                            Debug.D(TAG, "=>initWebsocketClient....handshake three success");
                            // After the third step, bind, session and roster requests are sent
                            // through ChatManager, and then success is reported on the UI thread.
                            ChatManager.getInstance().loginBindSessionRoster(15);

                            if (ConstantUtil.sActivity != null && ChatManager.getInstance().getChatWebSocketListener() != null) {
                                ConstantUtil.sActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ChatManager.getInstance().getChatWebSocketListener().onLoginSuccess(true, "success");
                                    }
                                });
                            }
                        } else {
                            if (ChatManager.getInstance().getChatWebSocketListener() != null) {
                                ChatManager.getInstance().getChatWebSocketListener()
                                        .onMessage(response);
                            }
                        }
                    } catch (Exception e) {
                        ErrorUtils.printExceptionInfo(e);
                    }
                }

                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Debug.I(TAG, "=>initSocketClient onOpen");
                    // Opening sends only handshake step one; replies in onMessage drive the rest
                    // of the chain. Opening also starts the 10-second reconnect check loop.
                    ChatManager.getInstance().connectHandshakeOne();

                    mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
                    mHandler.sendEmptyMessageDelayed(OPT_RECONNECT_IF_NEED, HANDLER_TIME_INTERVAL);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Debug.E(TAG, "=>initSocketClient onClose, code:" + code + ", reason: " + reason + ", remote: " + remote);
                }

                @Override
                public void onError(Exception ex) {
                    Debug.E(TAG, "=>initSocketClient onError: " + ex.getMessage());
                }
            };

            mChatClient.setConnectionLostTimeout(0);
            mLastLoginUserId = ConstantUtil.sUserID;
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    private void doConnect() {
        try {
            Debug.D(TAG, "ChatWebSocketService doConnect");
            // The old socket is closed and cleared first, so only one client exists while its
            // replacement is built.
            closeConnect();
            initWebsocketClient();
            if (mChatClient != null) {
                // Blocks the handler thread until the opening handshake succeeds or fails, so
                // messages queued meanwhile wait their turn.
                mChatClient.connectBlocking();
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    private void doReconnect() {
        // Only a closed client is reconnected. A null client is left alone, yet the next check is
        // still scheduled.
        if (mChatClient != null) {
            if (mChatClient.isClosed()) {
                Debug.D(TAG, "ChatWebSocketClient isClosed, ready to reconnect");
                reconnectWebSocket();
            }
        }
        Debug.D(TAG, "check ChatWebSocketClient status 10s later");
        mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
        mHandler.sendEmptyMessageDelayed(OPT_RECONNECT_IF_NEED, HANDLER_TIME_INTERVAL);

    }

    private void doClose() {
        closeConnect();
    }

    /**
     * When the socket is not open, the bytes are dropped rather than queued. A missing client
     * triggers login, a closed one triggers reconnect, and one still connecting gets nothing.
     */
    public void sendMsg(byte[] bytes) {
        if (mChatClient == null || !mChatClient.isOpen()) {
            if (mChatClient == null) {
                login();
            } else if (mChatClient.isClosed()) {
                reconnect();
            }
        } else {
            try {
                mChatClient.send(bytes);
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Debug.D(TAG, "ChatService onDestroy");
        // quitSafely still delivers messages already due, so this close runs before the thread
        // stops, while delayed reconnect checks are discarded.
        mHandler.sendEmptyMessage(OPT_CLOSE);
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }

        super.onDestroy();
    }

    public void closeConnect() {
        try {
            if (mChatClient != null) {
                // Java-WebSocket's close starts the closing handshake without waiting for it to
                // finish.
                mChatClient.close();
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        } finally {
            // Cleared even if close throws, so the next login sees no client and builds a new one.
            mChatClient = null;
        }
    }

    private void reconnectWebSocket() {
        try {
            Debug.D(TAG, "reconnectWebSocket");
            if (mChatClient != null) {
                // Reconnects the same client object, reusing its URI, headers and callbacks.
                mChatClient.reconnectBlocking();
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }


    /**
     * Returned from onBind so a client in the same process can reach this service instance
     * directly.
     */
    public class ChatSocketClientBinder extends Binder {
        public ChatWebSocketService getService() {
            return ChatWebSocketService.this;
        }
    }
}
