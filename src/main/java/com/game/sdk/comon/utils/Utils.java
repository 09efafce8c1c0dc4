package com.game.sdk.comon.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.caldaza.utils.Constants;

/** Loading indicator and the app, SDK and network facts sent to the game server. */
public class Utils {
    private static ProgressDialog loading;

    public static void showLoading(Activity activity, boolean show) {
        if (show) {
            if (loading != null && loading.isShowing()) return;
            loading = new ProgressDialog(activity);
            loading.setCancelable(false);
            loading.show();
        } else if (loading != null) {
            if (loading.isShowing()) loading.dismiss();
            loading = null;
        }
    }

    public static String getSDKVersion(Context context) {
        return Constants.SDK_VERSION;
    }

    public static String getGameVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? "none" : info.getTypeName();
    }
}
