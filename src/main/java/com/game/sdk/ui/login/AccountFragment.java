/*
 * Builds the dialog from fragment_account and checks the input locally. It then hands login or
 * registration to a fresh LoginPresenterImpl, whose BaseView callbacks drive the shared loading
 * dialog in Utils, store the result and close the dialog. The listener lives only in a field set
 * by newInstance, not in the arguments, so a dialog the system re-creates has none. Each listener
 * call is null-checked.
 */
package com.game.sdk.ui.login;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caldaza.R;
import com.game.sdk.comon.config.AuthenConfigs;
import com.game.sdk.comon.config.GameConfigs;
import com.game.sdk.comon.game.GameSdk;
import com.game.sdk.comon.listener.ILoginListener;
import com.game.sdk.comon.object.AuthenConfigObj;
import com.game.sdk.comon.object.BaseObj;
import com.game.sdk.comon.object.response.LoginResponseObj;
import com.game.sdk.comon.presenter.BaseView;
import com.game.sdk.comon.sharePref.PrefManager;
import com.game.sdk.comon.utils.Utils;

/**
 * The login dialog: the player logs in or registers with the game server. Success keeps the user, the SDK settings
 * and the session token, then tells GameSdk and the listener; a refusal shows the server's message in the dialog.
 */
public class AccountFragment extends DialogFragment {
    private ILoginListener listener;
    private EditText userName;
    private EditText password;
    private TextView error;

    public static AccountFragment newInstance(ILoginListener listener) {
        AccountFragment fragment = new AccountFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        userName = view.findViewById(R.id.edt_username);
        password = view.findViewById(R.id.edt_password);
        error = view.findViewById(R.id.txt_error);
        AuthenConfigObj config = AuthenConfigs.getInstance().getAuthenConfigObj();
        Button register = view.findViewById(R.id.btn_register);
        // Register shows when no sign-in settings have been loaded yet (null config) or when the
        // settings allow it; only a loaded config can hide it.
        register.setVisibility(config == null || config.getAllow_register() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(false);
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(true);
            }
        });
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onClose();
            }
        });
        return view;
    }

    private void send(final boolean isRegister) {
        final Activity activity = getActivity();
        // The name is trimmed, and the trimmed form is both sent and reported to the listener. The
        // password is taken as typed, so spaces count toward its length.
        final String name = userName.getText().toString().trim();
        String pass = password.getText().toString();
        AuthenConfigObj config = AuthenConfigs.getInstance().getAuthenConfigObj();
        // The minimum length applies only once a config is loaded. With a minimum of 6, "abc12"
        // fails with the input error, while with no config any non-empty password passes.
        if (name.isEmpty() || pass.isEmpty() || (config != null && pass.length() < config.getPassword_min_length())) {
            error.setText(R.string.game_err_account_input);
            return;
        }
        error.setText("");
        // Each tap builds its own presenter; activity is captured as final so the anonymous
        // callbacks can use it.
        LoginPresenterImpl presenter = new LoginPresenterImpl(new BaseView() {
            @Override
            public void showProgress(String message) {
                Utils.showLoading(activity, true);
            }

            @Override
            public void hideProgress() {
                Utils.showLoading(activity, false);
            }

            @Override
            public void success(Object obj) {
                LoginResponseObj response = (LoginResponseObj) obj;
                // Token, user and SDK settings are all stored before GameSdk.onLoginSuccess is
                // called.
                PrefManager.saveAccessToken(activity, response.getAccess_token());
                GameConfigs.getInstance().setUser(response.getUser());
                GameConfigs.getInstance().setSdkConfig(response.getSdk_config());
                dismiss();
                // A registration counts as a login too: the listener gets onRegisterSuccess with
                // the trimmed name, then GameSdk is told, then the listener gets onLoginSuccess.
                if (isRegister && listener != null) listener.onRegisterSuccess(name);
                GameSdk.getInstance().onLoginSuccess(activity, name);
                if (listener != null) listener.onLoginSuccess();
            }

            @Override
            public void error(Object obj) {
                // A refusal keeps the dialog open with the server's message, so the player can
                // edit and send again.
                error.setText(((BaseObj) obj).getMessage());
            }
        });
        if (isRegister) presenter.register(name, pass);
        else presenter.login(name, pass);
    }
}
