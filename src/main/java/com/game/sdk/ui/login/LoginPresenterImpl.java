/*
 * Turns the dialog's requests into game-server calls and hands each to RetrofitClient.enqueue. The
 * view given at construction goes with each call for its progress, success and error callbacks,
 * and BaseObj is the class passed alongside.
 */
package com.game.sdk.ui.login;

import com.game.sdk.comon.api.RetrofitClient;
import com.game.sdk.comon.object.BaseObj;
import com.game.sdk.comon.presenter.BaseView;

import java.util.HashMap;
import java.util.Map;

/** The login dialog's game-server calls: sign-in settings, login and register. */
public class LoginPresenterImpl {
    private final BaseView view;

    public LoginPresenterImpl(BaseView view) {
        this.view = view;
    }

    public void getAuthenConfig() {
        RetrofitClient.enqueue(RetrofitClient.getService().getAuthenConfig(), view, BaseObj.class);
    }

    public void login(String userName, String password) {
        RetrofitClient.enqueue(RetrofitClient.getService().login(account(userName, password)), view, BaseObj.class);
    }

    public void register(String userName, String password) {
        RetrofitClient.enqueue(RetrofitClient.getService().register(account(userName, password)), view, BaseObj.class);
    }

    /**
     * Login and register send the same two-key body, username and password, with the values
     * exactly as passed.
     */
    private static Map<String, String> account(String userName, String password) {
        Map<String, String> body = new HashMap<>();
        body.put("username", userName);
        body.put("password", password);
        return body;
    }
}
