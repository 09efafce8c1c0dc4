package com.game.sdk.comon.object;

/** What every game-server answer carries: status 0 is success, else message tells why. */
public class BaseObj {
    /**
     * An int, so an answer without a status reads as 0, the success value.
     */
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
