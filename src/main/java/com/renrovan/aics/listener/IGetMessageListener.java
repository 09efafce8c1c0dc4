package com.renrovan.aics.listener;

import com.renrovan.aics.bean.Message;

/** Gets every frame the server sends, on the socket's thread. */
public interface IGetMessageListener {
    /**
     * Work on views must be posted to the main thread from here.
     */
    void onMessage(Message message);
}
