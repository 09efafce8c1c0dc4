package com.renrovan.aics.websocket;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.renrovan.aics.bean.Message;
import com.renrovan.aics.bean.UnreadMessageCountBean;
import com.renrovan.aics.http.HttpApi;
import com.renrovan.aics.listener.IGetMessageListener;
import com.renrovan.aics.listener.IUnreadMessageCountListener;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.Utils;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URLEncoder;

/**
 * The live connection to the customer service: one WebSocket to {aicsUrl}/ws for this game, device, account and
 * client. Every frame is parsed with Message.parseJSON and handed to ConstantUtil.getMessageListener; with no screen
 * listening, chat messages are kept in ConstantUtil.tmpStashMessageList. It pings, tells the server the player's IP,
 * reconnects when a screen comes back, and hands the unread listeners the new count after each support message it stashed.
 */
public class WebSocketService extends Service {
    private static final String TAG = "aics.WebSocketService";
    private static final long PING_INTERVAL = 30000;

    public JWebSocketClient client;
    private final IBinder binder = new JWebSocketClientBinder();
    private HandlerThread thread;
    private Handler handler;

    private final Runnable ping = new Runnable() {
        @Override
        public void run() {
            sendMsg(Message.message2JsonStr(Message.createPingMessage()));
            handler.postDelayed(this, PING_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("aics-websocket");
        thread.start();
        handler = new Handler(thread.getLooper());
        client = new JWebSocketClient(buildUri());
        String authorization = Utils.headerValue();
        if (!TextUtils.isEmpty(authorization)) {
            client.addHeader("Authorization", authorization);
        }
        client.setConnectionLostTimeout(0);
        handler.post(() -> client.connect());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** ws(s)://host:port/path/ws?game_id=..&udid=..&token=..&client_id=.. from the resolved http(s) address. */
    static URI buildUri() {
        String base = ConstantUtil.InitParams.aicsUrl.replaceFirst("^http", "ws");
        return URI.create(base + "/ws?game_id=" + encode(ConstantUtil.InitParams.gameId)
                + "&udid=" + encode(ConstantUtil.InitParams.udid)
                + "&token=" + encode(ConstantUtil.InitParams.accountToken)
                + "&client_id=" + encode(ConstantUtil.clientId));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Sends a frame when connected; otherwise it is dropped. */
    public void sendMsg(String text) {
        if (client == null || !client.isOpen()) {
            Log.w(TAG, "not connected, frame dropped");
            return;
        }
        client.send(text);
    }

    /** Called when a screen comes to the front: a closed connection is opened again. */
    public void onResumeReconnect() {
        handler.post(() -> {
            if (client.isClosed()) {
                client.reconnect();
            }
        });
    }

    private void onFrame(String text) {
        Message message = Message.parseJSON(text);
        IGetMessageListener listener = ConstantUtil.getMessageListener;
        if (listener != null) {
            listener.onMessage(message);
        } else if (message.getMessageType() == Message.MessageType.CHAT) {
            ConstantUtil.tmpStashMessageList.add(message);
            if (message.getMessageSource() != Message.MessageSource.PLAYER && message.getMessageSource() != Message.MessageSource.EXTRA) {
                // A stashed message (the open chat reads all and says 0): the server keeps the count, the listeners get it.
                HttpApi.getInstance().getUnreadMessageCount(this, bean -> {
                    if (bean.isSuccess()) {
                        notifyUnread(((UnreadMessageCountBean) bean).getUnreadMessageCount());
                    }
                });
            }
        }
    }

    private void onOpened() {
        handler.removeCallbacks(ping);
        handler.postDelayed(ping, PING_INTERVAL);
        HttpApi.getInstance().getIP(bean -> {
            if (!TextUtils.isEmpty(bean.getMsg())) {
                sendMsg(Message.message2JsonStr(Message.createIpUploadMessage(bean.getMsg())));
            }
        });
    }

    private static void notifyUnread(int count) {
        IUnreadMessageCountListener own = ConstantUtil.unreadMessageCountListener;
        if (own != null) {
            own.onResult(count);
        }
        IUnreadMessageCountListener game = ConstantUtil.gameUnreadMessageCountListener;
        if (game != null) {
            game.onResult(count);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        client.close();
        thread.quitSafely();
        super.onDestroy();
    }

    public class JWebSocketClient extends WebSocketClient {
        JWebSocketClient(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            Log.d(TAG, "connected to " + getURI());
            onOpened();
        }

        @Override
        public void onMessage(String text) {
            onFrame(text);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Log.d(TAG, "closed " + code + " " + reason);
            handler.removeCallbacks(ping);
        }

        @Override
        public void onError(Exception ex) {
            ErrorUtils.printExceptionInfo(ex);
        }
    }

    public class JWebSocketClientBinder extends Binder {
        public WebSocketService getService() {
            return WebSocketService.this;
        }
    }
}
