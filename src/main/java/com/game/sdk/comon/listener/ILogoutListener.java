package com.game.sdk.comon.listener;

/** The game's callback after a logout. */
public interface ILogoutListener {
    /**
     * No arguments; nothing about the ended session is passed.
     */
    void onLogoutSuccess();
}
