package com.renrovan.aics.listener;

import com.renrovan.aics.bean.Message;

/** The outcome of one sent frame; message is null where nothing was sent (no connection). */
public interface ISendMessageListener {
    /**
     * Implementations must handle a null message, the no-connection case above.
     */
    void onResult(boolean isSuccess, int errCode, String errMsg, Message message);
}
