package com.game.sdk.comon.object;

/** One in-game message from the game server. */
public class MessInGameObj {
    /**
     * id is an int, so a missing id reads as 0.
     */
    private int id;
    private String title;
    private String content;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
