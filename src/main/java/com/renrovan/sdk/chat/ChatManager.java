/*
 * Keeps one process-wide link to a bound ChatWebSocketService and drives an XMPP-style login over
 * it. login copies the credentials and server settings into ConstantUtil statics, then binds the
 * service; once the connection arrives, the service's own login is called. Each handshake step
 * sends a fixed protocol string from ConstantUtil through sendMsg as UTF-8, and each has a
 * matching check that tests a received message for required substrings. Every send does nothing
 * while no service is connected, and exceptions are logged rather than thrown.
 */
package com.renrovan.sdk.chat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Base64;

import com.renrovan.sdk.debug.Debug;

public class ChatManager {
    private static final String TAG = "chat.ChatManager";

    private IChatWebSocketListener mChatWebSocketListener = null;
    private ChatWebSocketService mChatWebSocketService = null;
    private boolean mIsBound = false;
    private Intent mBindIntent;

    /**
     * volatile together with the double-checked lock in getInstance lets other threads see a fully
     * built instance and ensures only one is created.
     */
    private volatile static ChatManager instance;
    private ChatManager() {}

    public static ChatManager getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null listener is ignored, so this cannot clear a listener once one is set.
     */
    public void setChatWebSocketListener(IChatWebSocketListener listener) {
        if (listener != null) {
            mChatWebSocketListener = listener;
        }
    }

    public IChatWebSocketListener getChatWebSocketListener() {
        return mChatWebSocketListener;
    }

    /**
     * A null activity returns before any setting changes. The user id is also stored as the user
     * name, which getPlainMessage puts into the second handshake.
     */
    public void login(Activity activity, String clientId, String userID,
                      String password, String serverUrl, int serverPort, int appID, boolean enableJson) {
        if (activity == null) {
            return;
        }

        ConstantUtil.sActivity = activity;
        ConstantUtil.sClientId = clientId;
        ConstantUtil.sUserID = userID;
        ConstantUtil.sUserName = userID;
        ConstantUtil.sPassword = password;
        ConstantUtil.sServerUrl = serverUrl;
        ConstantUtil.sServerPort = serverPort;
        ConstantUtil.isEnableJson = enableJson;
        bingChatWebSocketService(activity);
    }

    public void bingChatWebSocketService(Activity activity) {
        if (activity == null) {
            return;
        }

        try {
            // Already bound with a live service: log in again over it instead of binding a second
            // time.
            if (mIsBound && (mChatWebSocketService != null)) {
                mChatWebSocketService.login();
                return;
            }

            // The flag is set but the service reference is gone: unbind first, then bind anew.
            // mIsBound only turns true in onServiceConnected, so a bind still pending is not
            // unbound here.
            if (mIsBound) {
                activity.unbindService(mChatServiceConnection);
                mIsBound = false;
            }
            mBindIntent = new Intent(activity, ChatWebSocketService.class);
            // BIND_AUTO_CREATE creates the service if needed; the login call comes later, in
            // onServiceConnected.
            activity.bindService(mBindIntent, mChatServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        try {
            if (mChatWebSocketService == null) {
                return;
            }
            mChatWebSocketService.close();
        } catch (Exception e) {
            Debug.D(TAG, "=>disconnect e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void onDestroy(Activity activity) {
        if (activity == null) {
            return;
        }

        // Unbinds only after onServiceConnected has set the flag, and clears it so a later bind
        // starts fresh.
        if (mIsBound) {
            Debug.D(TAG, "=>onDestroy...unbindService");
            activity.unbindService(mChatServiceConnection);
            mIsBound = false;
        }
    }

    public void connectHandshakeOne() {
        try {
            if (mChatWebSocketService == null) {
                return;
            }
            mChatWebSocketService.sendMsg(ConstantUtil.sHandshakeOneProtocol.getBytes("UTF-8"));
        } catch (Exception e) {
            Debug.D(TAG, "=>connectHandshakeOne e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * Passes only when one reply lists the SASL mechanisms, the capabilities hash and the in-band
     * registration feature together; null or any missing part gives false.
     */
    public boolean isHandshakeOneSuccess(String receivedmMsg) {
        return (receivedmMsg != null)
                && receivedmMsg.contains("mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'")
                && receivedmMsg.contains("c xmlns='http://jabber.org/protocol/caps' hash='sha-1'")
                && receivedmMsg.contains("register xmlns='http://jabber.org/features/iq-register'");
    }

    public void connectHandshakeTwo() {
        String plainMessage = getPlainMessage();
        if (plainMessage.isEmpty()) {
            return;
        }
        // The Base64 credentials replace the placeholder key inside the template before sending.
        String sendData = ConstantUtil.sHandshakeTwoProtocol
                .replace(ConstantUtil.sPlainMessageKey, plainMessage);
        try {
            if (mChatWebSocketService == null) {
                return;
            }
            mChatWebSocketService.sendMsg(sendData.getBytes("UTF-8"));
        } catch (Exception e) {
            Debug.D(TAG, "=>connectHandshakeTwo e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    private String getPlainMessage() {
        Debug.D(TAG, "=>GetPlainMessage");
        String plainMessage = "";
        // SASL PLAIN layout: empty authorization id, NUL, user name, NUL, password. For user "a"
        // and password "b" the bytes 00 61 00 62 encode to "AGEAYg==". NO_WRAP keeps the result on
        // one line with no trailing newline.
        String forPlain = "\0" + ConstantUtil.sUserName + '\0' + ConstantUtil.sPassword;
        byte[] b = forPlain.getBytes();
        plainMessage = Base64.encodeToString(b, Base64.NO_WRAP);
        Debug.D(TAG, "<=GetPlainMessage");
        return plainMessage;
    }

    /**
     * Any reply holding the SASL success element counts as success.
     */
    public boolean isHandshakeTwoSuccess(String receivedmMsg) {
        return (receivedmMsg != null)
                && receivedmMsg.contains("success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'");

    }

    public void connectHandshakeThree() {
        try {
            if (mChatWebSocketService == null) {
                return;
            }
            mChatWebSocketService.sendMsg(ConstantUtil.sHandshakeThreeProtocol.getBytes("UTF-8"));
        } catch (Exception e) {
            Debug.D(TAG, "=>connectHandshakeThree e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * Requires bind, session, both stream-management versions, caps and registration features, all
     * in the same message.
     */
    public boolean isHandshakeThreeSuccess(String receivedmMsg) {
        return (receivedmMsg != null)
                && receivedmMsg.contains("bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'")
                && receivedmMsg.contains("session xmlns='urn:ietf:params:xml:ns:xmpp-session'")
                && receivedmMsg.contains("sm xmlns='urn:xmpp:sm:2'")
                && receivedmMsg.contains("sm xmlns='urn:xmpp:sm:3'")
                && receivedmMsg.contains("c xmlns='http://jabber.org/protocol/caps' hash='sha-1'")
                && receivedmMsg.contains("register xmlns='http://jabber.org/features/iq-register'");
    }

    /**
     * Sends bind, session and roster in that order without waiting for any reply between them.
     */
    public void loginBindSessionRoster(int appID) {
        loginBind();
        loginSession();
        loginRoster();
    }

    public void loginBind() {
        try {
            if (mChatWebSocketService == null) {
                return;
            }
            mChatWebSocketService.sendMsg(ConstantUtil.sLoginBindProtocol.getBytes("UTF-8"));
        } catch (Exception e) {
            Debug.D(TAG, "=>loginBind e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void loginSession() {
        try {
            if (mChatWebSocketService == null) {
                return;
            }
            mChatWebSocketService.sendMsg(ConstantUtil.sLoginSessionProtocol.getBytes("UTF-8"));
        } catch (Exception e) {
            Debug.D(TAG, "=>loginSession e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void loginRoster() {
        try {
            if (mChatWebSocketService == null) {
                return;
            }
            mChatWebSocketService.sendMsg(ConstantUtil.sLoginRosterProtocol.getBytes("UTF-8"));
        } catch (Exception e) {
            Debug.D(TAG, "=>loginRoster e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * Unlike the other checks, this one matches a double-quoted attribute. The namespace is
     * matched without its closing quote, so longer values with that prefix also pass.
     */
    public boolean isLoginFirstStepSuccess(String receivedmMsg) {
        return (receivedmMsg != null) && receivedmMsg.contains("iq id=")
                && receivedmMsg.contains("bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind")
                && receivedmMsg.contains("<jid>");
    }

    /**
     * True only when a service is bound, it holds a client and that client reports open.
     */
    public boolean isOnline() {
        if ((mChatWebSocketService != null)
                && (mChatWebSocketService.getChatClient() != null)) {
            return mChatWebSocketService.getChatClient().isOpen();
        }
        return false;
    }

    public void sendMessage(String message) {
        // Empty text returns without sending anything.
        if (message.isEmpty()) {
            return;
        }
        try {
            if (mChatWebSocketService == null) {
                return;
            }
            mChatWebSocketService.sendMsg(message.getBytes("UTF-8"));
        } catch (Exception e) {
            Debug.D(TAG, "=>sendMessage e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    private ServiceConnection mChatServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both fields turns every send above into a no-op until the service is bound
            // again.
            mIsBound = false;
            mChatWebSocketService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The bound flag is set here rather than at bindService, so it means a connection was
            // actually made.
            mIsBound = true;
            try {
                // The binder is cast to the service's own binder type. If the cast or login
                // throws, the error is dropped and mIsBound stays true.
                mChatWebSocketService = ((ChatWebSocketService.ChatSocketClientBinder) service).getService();
                if (mChatWebSocketService != null) {
                    mChatWebSocketService.login();
                }
            } catch (Exception e) {
            }
        }
    };

}
