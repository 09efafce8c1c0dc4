package com.game.sdk.comon.listener;

import com.game.sdk.comon.object.MessInGameObj;

import java.util.ArrayList;

/** The game's callback with its in-game messages. */
public interface IMesssageListener {
    /**
     * Only success is reported; this interface has no error callback.
     */
    void onSuccess(ArrayList<MessInGameObj> list);
}
