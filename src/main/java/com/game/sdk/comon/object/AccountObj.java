package com.game.sdk.comon.object;

/** The player's account on the platform. */
public class AccountObj {
    /**
     * Names the Firebase node force_logout/<id> that ForceLogout watches.
     */
    private String account_id;

    public String getAccountId() {
        return account_id;
    }
}
