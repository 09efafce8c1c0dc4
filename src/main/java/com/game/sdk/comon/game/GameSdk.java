/*
 * Wraps the CaldaZaSDK singleton behind one facade that the game calls for setup, login, logout,
 * saving the character, in-game messages, payments and the floating logo service, and it forwards
 * activity lifecycle callbacks to CaldaZaSDK. getInstance must run first because it fills the
 * static caldaZaSDK field, and init must run before showLoginForm, paymentAllNative, logOut and
 * onDestroy, which use sApp, mHandler or timerAsync. The login and payment dialogs are both shown
 * through the single delayed mRunable on mHandler, so a newer request cancels an older one that is
 * still pending. Shared state lives in GameConfigs, AuthenConfigs and the PrefManager keys
 * MOB_ROLE_ID and MOB_AREA_ID: saveCharactor writes these keys, the payment methods stop when
 * either key is empty, and logOut clears them.
 */
package com.game.sdk.comon.game;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.game.sdk.comon.api.RetrofitClient;
import com.game.sdk.comon.cmd.CmdPaymentV3;
import com.game.sdk.comon.config.AuthenConfigs;
import com.game.sdk.comon.config.GameConfigs;
import com.game.sdk.comon.forcelogout.ForceLogout;
import com.game.sdk.comon.listener.ILoginListener;
import com.game.sdk.comon.listener.ILogoutListener;
import com.game.sdk.comon.listener.IMesssageListener;
import com.game.sdk.comon.listener.IPaymentListener;
import com.game.sdk.comon.listener.ISaveCharactorListener;
import com.game.sdk.comon.object.AuthenConfigObj;
import com.game.sdk.comon.object.BaseObj;
import com.game.sdk.comon.object.MessInGameObj;
import com.game.sdk.comon.object.PurchaseHistoryObj;
import com.game.sdk.comon.object.SdkConfigObj;
import com.game.sdk.comon.object.VerifyPurchaseObj;
import com.game.sdk.comon.object.response.AuthenConfigResponseObj;
import com.game.sdk.comon.object.response.MessInGameResponseObj;
import com.game.sdk.comon.presenter.BaseView;
import com.game.sdk.comon.sharePref.PrefManager;
import com.game.sdk.comon.utils.DeviceUtils;
import com.game.sdk.comon.utils.ToastUtils;
import com.game.sdk.comon.utils.Utils;
import com.game.sdk.comon.view.CustomFloatView;
import com.game.sdk.ui.login.AccountFragment;
import com.game.sdk.ui.login.LoginPresenterImpl;
import com.game.sdk.ui.other.GamePresenterImpl;
import com.game.sdk.ui.other.IGamePresenter;
import com.game.sdk.ui.payment.PaymentNativeFragment;
import com.game.sdk.ui.payment.PaymentUtil;
import com.caldaza.CaldaZaSDK;
import com.caldaza.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class GameSdk {
    /**
     * Static and set only by init; before init, getApplication returns null and resource lookups
     * through sApp throw.
     */
    private static Application sApp;
    public getFirebaseToken token;
    /**
     * Created in init; mRunable holds the latest pending dialog task from showLoginForm or
     * paymentAllNative so that the next request can remove it first.
     */
    Handler mHandler;
    Runnable mRunable;
    DialogFragment paymentFragment;
    /**
     * Holds the last payment dialog that paymentAllNative found by tag or created.
     */
    DialogFragment paymentNativeFragment;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static GameSdk gameSdk;
    /**
     * Created in init and cancelled in onDestroy.
     */
    private Timer timerAsync;
    private String mUserID;
    private String mKeyAds;
    private static CaldaZaSDK caldaZaSDK;
    /**
     * Keys are class names passed to setShow(false), and the values are always false; only the
     * map's size is read, by needShowNotiFloatView.
     */
    HashMap<String, Boolean> hidingScreens = new HashMap<>();

    public Application getApplication() {
        return sApp;
    }

    /**
     * The first call also captures the CaldaZaSDK singleton into the static field, which most
     * other methods dereference, so this must be called before them.
     */
    public static GameSdk getInstance() {
        if (gameSdk == null) {
            gameSdk = new GameSdk();
            caldaZaSDK = CaldaZaSDK.getInstance();
        }
        return gameSdk;
    }

    /**
     * caldaZaSDK.init runs outside the try block. Inside it, the result of getPackageInfo is
     * discarded. Any exception there, including a null Application when init has not yet run, is
     * printed and also skips the advertising setup.
     */
    public void initSdk(Activity activity) {
        caldaZaSDK.init(activity);
        try {
            getApplication().getPackageManager().
                    getPackageInfo(getApplication().getPackageName(), 0);
            DeviceUtils.initAdvertising(activity, new DeviceUtils.Listener() {
                @Override
                public void onGetAds() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, and all delayed dialog tasks
     * later run on that thread, so call this from the main thread.
     */
    public void init(Application app, String appid) {
        GameSdk.sApp = app;
        GameConfigs.getInstance().setAppKey(appid);
        mHandler = new Handler();
        timerAsync = new Timer();
    }

    /**
     * When the user is already logged in, the method reports success at once, or shows a toast if
     * there is no listener. Otherwise it fetches the authentication config first and opens the
     * login form whether that fetch succeeds or fails.
     */
    public void loginNative(Activity activity, ILoginListener listener) {
        if (GameConfigs.getInstance().isLogin()) {
            String msg = sApp.getResources().getString(R.string.lbl_already_login);
            if (listener != null) listener.onLoginSuccess();
            else ToastUtils.showErrToast(activity, msg);
            return;
        }
        new LoginPresenterImpl(new BaseView() {
            @Override
            public void showProgress(String message) {
                // Wrapped in runOnUiThread so the loading view is changed on the UI thread,
                // whichever thread the presenter calls from.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showLoading(activity, true);
                    }
                });
            }

            @Override
            public void hideProgress() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showLoading(activity, false);
                    }
                });
            }

            @Override
            public void success(Object obj) {
                // Only an AuthenConfigResponseObj updates AuthenConfigs; any other success object
                // still opens the form, using the config stored earlier.
                if (obj instanceof AuthenConfigResponseObj) {
                    AuthenConfigResponseObj responseObj = (AuthenConfigResponseObj) obj;
                    AuthenConfigObj authenConfigObj = responseObj.getData();
                    AuthenConfigs.getInstance().setAuthenConfigObj(authenConfigObj);
                }
                // The wrapper passes success and close on to the caller but drops
                // onRegisterSuccess; on the error path below, the caller's own listener is given
                // to the form directly.
                showLoginForm(activity, new ILoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        if (listener != null) listener.onLoginSuccess();
                    }

                    @Override
                    public void onRegisterSuccess(String userName) {
                    }

                    @Override
                    public void onClose() {
                        if (listener != null) listener.onClose();
                    }
                });
            }

            @Override
            public void error(Object obj) {
                showLoginForm(activity, listener);
            }
        }).getAuthenConfig();
    }

    /**
     * Any pending login or payment task is cancelled, and the form opens after 200 ms, so calls
     * made close together show only the last request.
     */
    public void showLoginForm(Activity activity, ILoginListener listener) {
        if (mHandler != null && mRunable != null) {
            mHandler.removeCallbacks(mRunable);
        }
        mRunable = new Runnable() {
            @Override
            public void run() {
                try {
                    // An AccountFragment already added under this tag is reused, and nothing
                    // happens if its dialog is already showing, which avoids stacking duplicate
                    // forms.
                    DialogFragment fmLogin = (DialogFragment) activity.getFragmentManager().findFragmentByTag("AccountFragment");
                    if (fmLogin == null) {
                        fmLogin = AccountFragment.newInstance(listener);
                    }
                    // With cancelable set to false, the back key and taps outside the dialog do
                    // not dismiss the form.
                    fmLogin.setCancelable(false);
                    if (fmLogin.getDialog() != null && fmLogin.getDialog().isShowing())
                        return;
                    fmLogin.show(activity.getFragmentManager(), "AccountFragment");
                } catch (IllegalStateException e) {
                    // If the lookup or show throws IllegalStateException, a new fragment is shown
                    // under a tag with the current time in milliseconds appended, so the plain
                    // "AccountFragment" lookup will not find it later.
                    DialogFragment fmLogin = AccountFragment.newInstance(listener);
                    fmLogin.setCancelable(false);
                    fmLogin.show(activity.getFragmentManager(), "AccountFragment" + System.currentTimeMillis());
                }
            }
        };
        mHandler.postDelayed(mRunable, 200);
    }

    /**
     * caldaZaSDK.logout runs even when nobody is logged in; the local cleanup and the success
     * toast happen only when a user object or the login flag is present.
     */
    public void logOut(Activity activity) {
        caldaZaSDK.logout();
        if (GameConfigs.getInstance().getUser() != null || GameConfigs.getInstance().isLogin()) {
            // The floating logo service is stopped before GameConfigs is cleared, because
            // showNotifloatView reads the SDK config from it.
            getInstance().showNotifloatView(activity, false);
            RetrofitClient.clearInstant();
            GameConfigs.clearInstance();
            // The key ends with the current AuthenConfigs access token, so only the flag stored
            // for that token is reset.
            PrefManager.saveBoolean(sApp, "SAVE_FCM_NON_TOKEN" + AuthenConfigs.getInstance().getAccessToken(), false);
            PrefManager.saveBoolean(sApp, "SAVE_APP_INSTANT_ID", false);
            // With role and area cleared, both payment methods refuse to run until saveCharactor
            // stores them again.
            PrefManager.saveSetting(sApp, "MOB_ROLE_ID", "");
            PrefManager.saveSetting(sApp, "MOB_AREA_ID", "");
            PrefManager.saveAccessToken(sApp, "");
            // caldaZaSDK holds the same CaldaZaSDK singleton, so logout runs on it twice in one
            // call.
            CaldaZaSDK.getInstance().logout();
            // Undoes the ForceLogout setup that onLoginSuccess starts when the config's
            // force-logout value is 1.
            ForceLogout.getInstance().disconnectFRB();
            ToastUtils.showHello(activity, 3000, sApp.getResources().getString(R.string.lbl_log_out_success));
        } else {
            String msg = sApp.getResources().getString(R.string.lbl_not_login);
            ToastUtils.showErrToast(activity, msg);
        }
    }

    /**
     * The listener is notified after logOut even when no user was logged in and only the error
     * toast was shown.
     */
    public void logOut(Activity activity, ILogoutListener listener) {
        logOut(activity);
        if (listener != null) listener.onLogoutSuccess();
    }

    public void onLoginSuccess(Activity activity, String name) {
        if (GameConfigs.getInstance().getUser() != null && GameConfigs.getInstance().getUser().getName() != null) {
            String mes = GameConfigs.getInstance().getUser().getName();
            // For the name "An" the greeting is hello + ", An"; an empty name gives the plain
            // hello string.
            mes = TextUtils.isEmpty(mes) ? "" : ", " + mes;
            ToastUtils.showHello(activity, 3000, sApp.getResources().getString(R.string.hello) + mes);
            //FRB Force Logout
            if (GameConfigs.getInstance().getSdkConfig() != null && GameConfigs.getInstance().getSdkConfig().getForceLogout() == 1) {
                ForceLogout.getInstance().init(activity);
                ForceLogout.getInstance().initFRB();
            }
        }
        // The float view is requested only when overlay permission is already granted, so this
        // path never starts a permission request.
        if (GameConfigs.getInstance().getSdkConfig() != null && caldaZaSDK.isGrantedPermission(activity)) {
            showNotifloatView(activity, true);
        }
    }


    //Hàm lấy tin nhắn trong game
    public void getMessInGame(Activity activity, IMesssageListener messsageListener) {
        //Chỉ gọi khi đã đăng nhập
        if (!GameConfigs.getInstance().isLogin()) {
            String msg = sApp.getResources().getString(R.string.lbl_not_login);
            ToastUtils.showErrToast(activity, msg);
            return;
        }

        new GamePresenterImpl(new BaseView() {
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
                if (obj instanceof MessInGameResponseObj) {
                    MessInGameResponseObj responseObj = (MessInGameResponseObj) obj;
                    ArrayList<MessInGameObj> list = responseObj.getData();
                    // A null or empty list returns silently, and the listener is not called.
                    if (list == null || list.size() <= 0) return;
                    if (messsageListener != null) {
                        messsageListener.onSuccess(list);
                    }
                }
            }

            @Override
            public void error(Object e) {
                // The error object is cast to BaseObj; any other type makes this callback throw
                // ClassCastException.
                BaseObj obj = (BaseObj) e;
                ToastUtils.showErrToast(activity, obj.getMessage());
            }
        }).getMessInGame();
    }


    //Hàm lưu tên server, nhân vật
    public void saveCharactor(Activity activity, String roleId, String areaId, ISaveCharactorListener listener) {
        //Call Api save value
        if (!GameConfigs.getInstance().isLogin()) {
            String msg = sApp.getResources().getString(R.string.lbl_not_login);
            ToastUtils.showErrToast(activity, msg);
            return;
        }
        // Role and area are stored before the API call, so they stay saved even if the server call
        // fails.
        PrefManager.saveSetting(activity, "MOB_ROLE_ID", roleId);
        PrefManager.saveSetting(activity, "MOB_AREA_ID", areaId);
        Log.d("SaveCharactor ", "roleID: " + roleId + " \t areaID: " + areaId);
        IGamePresenter presenter = new GamePresenterImpl(new BaseView() {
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
                // With a null listener, the popup step is skipped as well.
                if (obj instanceof BaseObj && listener != null) {
                    //show Pop In Game
                    SdkConfigObj.Pop popup = GameConfigs.getInstance().getMobPopup();
                    if (popup != null && !TextUtils.isEmpty(popup.getUrl())) {
                        // The "pop_link" entry is queued first so that showPopup has it to
                        // display.
                        CaldaZaSDK.getInstance().getQueuePopups().add("pop_link");
                        CaldaZaSDK.getInstance().showPopup();
                    }
                    listener.onSuccess();
                    Log.d("SaveCharactor_Success ", "roleID: " + roleId + " \t areaID: " + areaId);
                }
            }

            @Override
            public void error(Object e) {
                BaseObj obj = (BaseObj) e;
                ToastUtils.showErrToast(activity, obj.getMessage());
            }
        });

        // Exceptions thrown while the request is started are printed and swallowed, and the
        // listener is not told.
        try {
            presenter.saveCharactor(roleId, areaId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (caldaZaSDK != null)
            caldaZaSDK.onActivityResult(requestCode, resultCode, data);
    }

    //Gọi hàm để xoá các dữ liệu
    public void onDestroy() {
        // timerAsync comes from init, so init must have run before this call.
        if (caldaZaSDK != null) {
            timerAsync.cancel();
            caldaZaSDK.onDestroySDK();
        }
    }

    //Hàm này để hiển thị bảng điều khiển
    public void dashboardNew() {
        if (caldaZaSDK != null)
            caldaZaSDK.dashboardNew();
    }

    //Hàm hiển thị dòng chữ chạy với danh sách tin nhắn trong game
    public void showTextScroll(ArrayList<MessInGameObj> list) {
        if (caldaZaSDK != null)
            caldaZaSDK.showTextScroll(list);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (caldaZaSDK != null)
            caldaZaSDK.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (caldaZaSDK != null)
            caldaZaSDK.onWindowFocusChanged(hasFocus);
    }

    public void onBackPressed() {
        // Unlike the other forwarders there is no null check; calling before getInstance has set
        // caldaZaSDK throws.
        caldaZaSDK.onBackPressed();
    }

    //Hàm thanh toán
    public void payment(Activity activity, String uid, IPaymentListener listener) {
        // Delegates directly to paymentAllNative.
        paymentAllNative(activity, uid, listener);
    }

    /**
     * This method shares mRunable with showLoginForm, so a payment request made within 200 ms of a
     * login request cancels that login dialog, and the reverse also holds. The checks run when the
     * task fires, not at call time.
     */
    public void paymentAllNative(final Activity activity, String uid, IPaymentListener listener) {
        if (mHandler != null && mRunable != null) {
            mHandler.removeCallbacks(mRunable);
        }
        mRunable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!GameConfigs.getInstance().isLogin()) {
                        String msg = activity.getResources().getString(R.string.lbl_not_login);
                        ToastUtils.showShortToast(activity, msg);
                        return;
                    }
                    // Both values are required; for example, a saved role with an empty area still
                    // shows err_empty_charactor.
                    String roleID = PrefManager.getString(activity, "MOB_ROLE_ID", "");
                    String areaID = PrefManager.getString(activity, "MOB_AREA_ID", "");
                    if (TextUtils.isEmpty(roleID) || TextUtils.isEmpty(areaID)) {
                        String msg = activity.getString(R.string.err_empty_charactor);
                        ToastUtils.showShortToast(activity, msg);
                        return;
                    }
                    // A dialog found by tag is reused with the callbacks bound to the uid and
                    // listener of the call that created it.
                    paymentNativeFragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("PaymentNativeFragment");
                    if (paymentNativeFragment == null) {
                        paymentNativeFragment = PaymentNativeFragment.newInstance(uid, new PaymentNativeFragment.PaymentSuccess() {
                            @Override
                            public void onIapPaymentSuccess(PurchaseHistoryObj result) {
                                // Store purchases are first verified through CmdPaymentV3; local
                                // payments already carry a VerifyPurchaseObj and go straight to
                                // the listener.
                                CmdPaymentV3.getInstance().verifyPayment(activity, result, listener);
                            }

                            @Override
                            public void onLocalPaymentSuccess(VerifyPurchaseObj responseObj) {
                                listener.onPaymentSuccess(responseObj);
                            }
                        });
                    }
                    if (paymentNativeFragment.getDialog() != null && paymentNativeFragment.getDialog().isShowing())
                        return;

                    paymentNativeFragment.show(activity.getFragmentManager(), "PaymentNativeFragment");

                } catch (Exception e) {
                    // Any exception inside the task is printed and swallowed, and no callback
                    // runs.
                    e.printStackTrace();
                }
            }
        };
        mHandler.postDelayed(mRunable, 200);
    }

    /**
     * The checks run synchronously in order: login, then stored character, then product fields.
     * The first one that fails shows a toast and returns.
     */
    public void paymentNative(Activity activity, String productID, String productName, String uid, IPaymentListener listener) {
        if (!GameConfigs.getInstance().isLogin()) {
            String msg = activity.getResources().getString(R.string.lbl_not_login);
            ToastUtils.showErrToast(activity, msg);
            return;
        }

        String roleID = PrefManager.getString(activity, "MOB_ROLE_ID", "");
        String areaID = PrefManager.getString(activity, "MOB_AREA_ID", "");
        if (TextUtils.isEmpty(roleID) || TextUtils.isEmpty(areaID)) {
            String msg = activity.getString(R.string.err_empty_charactor);
            ToastUtils.showErrToast(activity, msg);
            return;
        }
        if (TextUtils.isEmpty(productID) || TextUtils.isEmpty(productName)) {
            ToastUtils.showWarmToast(activity, activity.getString(R.string.check_purchase_information));
            return;
        }
        PaymentUtil.getInstance().initialPayment(activity, productID, productName, uid, new PaymentUtil.PaymentResponse() {
            @Override
            public void onPaymentSuccess(String productId, PurchaseHistoryObj result) {
                // Verification uses the product id returned by PaymentUtil, not the productID
                // passed in.
                CmdPaymentV3.getInstance().verifyPaymentNative(activity, productId, result, listener);
            }
        });
    }

    /**
     * Only stores the callback in the public token field; this method fetches nothing.
     */
    public void getToken(getFirebaseToken token) {
        this.token = token;
    }

    public interface getFirebaseToken {
        void getDeviceToken(String deviceToken);
    }

    /**
     * The method does nothing if the logo is removed or the SDK config has no Ex section. The
     * service starts only when visiable is true, needShowNotiFloatView passes and overlay
     * permission is granted; without permission, it requests the permission instead. Every other
     * case stops the service.
     */
    public void showNotifloatView(Activity activity, boolean visiable) {
        if (GameConfigs.getInstance().isRemoveLogo()) {
            return;
        }
        if (GameConfigs.getInstance().getSdkConfig() == null || GameConfigs.getInstance().getSdkConfig().getEx() == null) {
            return;
        }
        if (visiable && needShowNotiFloatView()) {
            if (!caldaZaSDK.isGrantedPermission(activity)) {
                // Permission is requested on caldaZaSDK.activity, not on the activity passed in.
                caldaZaSDK.requestOverlayPermission(caldaZaSDK.activity);
            } else {
                activity.startService(new Intent(activity, CustomFloatView.class));
            }
        } else {
            activity.stopService(new Intent(activity, CustomFloatView.class));
        }
    }

    /**
     * All four conditions must hold, including that no screen is currently registered as hidden
     * through setShow.
     */
    public boolean needShowNotiFloatView() {
        return GameConfigs.getInstance().getSdkConfig() != null
                && GameConfigs.getInstance().getSdkConfig().getEx() != null
                && GameConfigs.getInstance().getSdkConfig().getEx().isShowLogo()
                && hidingScreens.size() == 0;
    }

    /**
     * For example, setShow(false, "Shop") makes the size 1, so needShowNotiFloatView is false, and
     * setShow(true, "Shop") brings it back to 0. Repeated hides of the same name count once, and
     * this method does not start or stop the service itself.
     */
    public void setShow(boolean show, String className) {
        if (show) {
            hidingScreens.remove(className);
        } else {
            hidingScreens.put(className, show);
        }
    }
}
