package com.game.sdk.ui.other;

/** The game-server calls about the player's game: in-game messages and the saved character. */
public interface IGamePresenter {
    void getMessInGame();

    /**
     * The character and its area as the game identifies them.
     */
    void saveCharactor(String roleId, String areaId);
}
