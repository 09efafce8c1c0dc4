/*
 * Sends the in-game-message and save-character requests through RetrofitClient.enqueue, with the
 * view given at construction for their results.
 */
package com.game.sdk.ui.other;

import com.game.sdk.comon.api.RetrofitClient;
import com.game.sdk.comon.object.BaseObj;
import com.game.sdk.comon.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

public class GamePresenterImpl implements IGamePresenter {
    private final BaseView view;

    public GamePresenterImpl(BaseView view) {
        this.view = view;
    }

    @Override
    public void getMessInGame() {
        RetrofitClient.enqueue(RetrofitClient.getService().getMessInGame(), view, BaseObj.class);
    }

    @Override
    public void saveCharactor(String roleId, String areaId) {
        // The character is saved as two keys, role_id and area_id, taken as passed with no check
        // for empty values.
        Map<String, String> body = new HashMap<>();
        body.put("role_id", roleId);
        body.put("area_id", areaId);
        RetrofitClient.enqueue(RetrofitClient.getService().saveCharactor(body), view, BaseObj.class);
    }
}
