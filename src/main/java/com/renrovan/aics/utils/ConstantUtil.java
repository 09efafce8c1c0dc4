package com.renrovan.aics.utils;

import com.renrovan.aics.bean.CustomDefineParams;
import com.renrovan.aics.bean.Message;
import com.renrovan.aics.bean.NewEvaluationSystemBean;
import com.renrovan.aics.listener.IGetMessageListener;
import com.renrovan.aics.listener.IUnreadMessageCountListener;
import com.renrovan.aics.websocket.WebSocketService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The part's process-wide state, filled by AICS.init. */
public class ConstantUtil {

    public static class InitParams {
        public static String gameId;
        public static String gameLanguage;
        public static String originalGameLanguage;
        public static String udid;
        public static String aicsUrl;
        public static String collectorUrl;
        public static String accountToken;
        public static String gameVersion;
        public static String logFilePath;
        public static String[] logFilePaths;
    }

    /** The locator that /batchlocate is asked for the aics and collector addresses. */
    public static String locatorUrl;
    public static String clientId;
    public static String gameNameFromServer;
    public static String gameCSAvatar;
    public static String tmpStashFormMessageId = "";
    public static boolean isLandscape;
    public static boolean isReverseLandscape;
    public static boolean isDomestic;
    public static CustomDefineParams customDefineParams;
    /** The rating dialog the game set at init; null: the built-in one. */
    public static NewEvaluationSystemBean newEvaluationSystemBean;

    public static WebSocketService webSocketService;
    public static IGetMessageListener getMessageListener;
    /** Chat messages that came while no chat screen was open; the socket and screens both touch it. */
    public static List<Message> tmpStashMessageList = new CopyOnWriteArrayList<>();
    public static IUnreadMessageCountListener unreadMessageCountListener;
    public static IUnreadMessageCountListener gameUnreadMessageCountListener;

    public static class EvaluationSystemStyle {
        public static final String star = "star";
        public static final String nps = "nps";
    }

    /** error_code values of a failed receipt. */
    public static class MessageErrorCode {
        public static final int NOT_RATED = 40001;
        public static final int EXPIRED = 40002;
    }
}
