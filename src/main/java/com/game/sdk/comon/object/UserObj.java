package com.game.sdk.comon.object;

/** The signed-in player as the game server describes it. */
public class UserObj {
    private int id;
    private String name;
    /**
     * Carries the account id ForceLogout uses; it must be set before ForceLogout.initFRB.
     */
    private AccountObj account;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public AccountObj getAccount() {
        return account;
    }
}
