package com.game.sdk.comon.object;

/** The game server's sign-in settings, fetched before the login dialog shows. */
public class AuthenConfigObj {
    /**
     * Both fields read as false and 0 when the answer leaves them out.
     */
    private boolean allow_register;
    private int password_min_length;

    public boolean getAllow_register() {
        return allow_register;
    }

    public int getPassword_min_length() {
        return password_min_length;
    }
}
