package com.renrovan.aics.listener;

/** Gets the number of support messages the player has not read yet. */
public interface IUnreadMessageCountListener {
    /**
     * A count of zero means the player has read every message.
     */
    void onResult(int count);
}
