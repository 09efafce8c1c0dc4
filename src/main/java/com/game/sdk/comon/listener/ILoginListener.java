package com.game.sdk.comon.listener;

/** The game's callbacks from the login dialog. */
public interface ILoginListener {
    /**
     * Takes no arguments; the session is read from GameConfigs.
     */
    void onLoginSuccess();

    void onRegisterSuccess(String userName);

    void onClose();
}
