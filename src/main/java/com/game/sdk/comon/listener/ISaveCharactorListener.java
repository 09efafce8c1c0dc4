package com.game.sdk.comon.listener;

/** The game's callback once its character is saved on the game server. */
public interface ISaveCharactorListener {
    /**
     * Only success is reported; this interface has no failure callback.
     */
    void onSuccess();
}
