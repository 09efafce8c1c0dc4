package com.renrovan.aics.bean;

import com.renrovan.aics.utils.ErrorUtils;

import org.json.JSONObject;

/** The content of a CHAT_RECORD request: one page of messages older than the timestamp (0: the newest). */
public class HistoryMessageBean {
    public static final int PAGE_SIZE = 20;

    /**
     * e.g. timestamp 0 gives {"timestamp":0,"page_size":20}. On failure it returns "".
     */
    public static String createHistoryMessageStr(long timestamp) {
        try {
            JSONObject object = new JSONObject();
            object.put("timestamp", timestamp);
            object.put("page_size", PAGE_SIZE);
            return object.toString();
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return "";
        }
    }
}
