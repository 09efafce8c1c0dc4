package com.game.sdk.comon.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.caldaza.model.MUrl;
import com.caldaza.utils.Constants;
import com.game.sdk.comon.sharePref.PrefManager;

import java.text.Normalizer;
import java.util.Locale;

/** Loading indicator and the app, SDK and network facts sent to the game server. */
public class Utils {
    /**
     * The single dialog all callers share. A second show while it is up keeps the first one, so
     * one hide always finds the dialog to dismiss.
     */
    private static ProgressDialog loading;

    public static void showLoading(Activity activity, boolean show) {
        if (show) {
            if (loading != null && loading.isShowing()) return;
            loading = new ProgressDialog(activity);
            loading.setCancelable(false);
            loading.show();
        } else if (loading != null) {
            if (loading.isShowing()) loading.dismiss();
            // Cleared so the next show builds a dialog on the activity passed then, not an earlier
            // one.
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
            // Returns "" rather than null when the package can't be found, so callers can send it
            // as is.
            return "";
        }
    }

    public static String getNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns "none" when no network is active or its type has no name.
        return info == null || info.getTypeName() == null ? "none" : info.getTypeName();
    }

    public static String getGameVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The distributor the game was installed from, when one was stored. */
    public static String getReferrer(Context context) {
        return PrefManager.getString(context, Constants.SHARED_PREF_REFERRER, "");
    }

    /** A header value OkHttp takes: null becomes "", accents are dropped, other characters outside ASCII go. */
    public static String stringNormalize(String value) {
        if (value == null) return "";
        // NFD splits an accented letter into the base letter plus a combining mark, and only
        // printable ASCII (0x20 to 0x7e) is kept. For example, "José" gives "Jose".
        return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("[^\\x20-\\x7e]", "");
    }

    /** Whether the page is the platform's own (the game server's host), which gets the session's cookies and headers. */
    public static boolean isPlfUrl(String url) {
        String host = url == null ? null : Uri.parse(url).getAuthority();
        // The hosts are compared ignoring case. A null URL, or one with no authority such as a
        // relative path, gives false.
        return host != null && host.equalsIgnoreCase(Uri.parse(Constants.BASE_URL_DOMAIN).getAuthority());
    }

    public static boolean isPlfUrl(MUrl url) {
        return isPlfUrl(url.getPath());
    }

    /** The page's name for the events: its last path segment in capitals ("email-login" gives "EMAIL_LOGIN"), or "". */
    public static String getResultCompareUrl(String url) {
        String segment = url == null ? null : Uri.parse(url).getLastPathSegment();
        // Locale.US keeps the capitals the same on every device. For example, in a Turkish locale
        // "i" would become a dotted capital.
        return segment == null ? "" : segment.toUpperCase(Locale.US).replace('-', '_');
    }
}
