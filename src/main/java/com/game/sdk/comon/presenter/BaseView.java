package com.game.sdk.comon.presenter;

/** What a presenter reports a game-server call to: progress, then the answer or the error object. */
public interface BaseView {
    void showProgress(String message);

    void hideProgress();

    /**
     * obj is typed Object, so the view tells answers apart by their type.
     */
    void success(Object obj);

    void error(Object obj);
}
