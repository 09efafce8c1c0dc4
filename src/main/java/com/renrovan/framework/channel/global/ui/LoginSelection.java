/*
 * Builds a login-platform picker as a view laid over the activity's decor view and reports the
 * user's choice through an OnFinish callback. selectLoginPlatformByNames turns platform name
 * strings into LoginPlatform entries whose icons and backgrounds depend on the option's game id,
 * then hands them to selectLoginPlatform. That method inflates a dialog layout, fills one item
 * view per entry through apply and its per-game-id variants, and attaches the dialog to the decor
 * view. Choosing the "Email" entry opens a second overlay for address and code entry; its resend
 * button runs a countdown held in the shared timer and count fields. dismissLoginPlatforms removes
 * both overlays by id, and it and selectLoginPlatform re-post themselves to the UI thread when
 * called from another thread.
 */
package com.renrovan.framework.channel.global.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrovan.framework.channel.global.GlobalSDK;
import com.renrovan.framework.channel.global.R;
import com.renrovan.framework.channel.global.auth.SelectOption;
import com.renrovan.sdk.core.Codes;
import com.renrovan.sdk.core.OnFinish;
import com.renrovan.sdk.debug.Debug;
import com.renrovan.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance holds the countdown state for every email overlay it opens, so the same instance
 * should be used to show, dismiss and reopen the picker.
 */
public final class LoginSelection {

    /**
     * Prefix passed to every Debug.D call in this class.
     */
    public static final String TAG = "[sdktgs.loginselection]";
    /**
     * Timer that drives the once-per-second resend countdown. startGetCodeCountDown creates it. It
     * is cancelled and set to null when the countdown reaches zero or when the email overlay is
     * left through its close or back control.
     */
    private Timer timer;
    /**
     * Countdown length in ticks; with the 1000 ms timer period this gives about 60 seconds.
     */
    private static final int TIMER_TOTAL_TIME = 60;
    /**
     * Ticks left in the running countdown. It is reset to TIMER_TOTAL_TIME when a countdown starts
     * and when it reaches zero, and it is decremented after each label update on the UI thread.
     */
    private int count = TIMER_TOTAL_TIME;

    /**
     * Maps name strings to LoginPlatform entries and delegates to selectLoginPlatform. Names match
     * case-insensitively and keep the array's order. Unknown names are skipped silently, and a
     * name given twice yields two entries. Returns false and reports CODE_ARGS_INVALID through
     * onFinish when activity is null, when the array is null or empty, or when no name is
     * recognized. Otherwise it returns selectLoginPlatform's result.
     */
    public boolean selectLoginPlatformByNames(final Activity activity, final String[] platforms,
        final GlobalSDK sdk,
        final SelectOption option, final OnFinish<LoginPlatform> onFinish) {
        if (activity == null) {
            Debug.D(TAG, "Fail select login platforms while activity invalid.");
            // No activity is available, so null is passed as the context for the callback.
            Utils.notifyFinishTryInUiThread(null, Codes.CODE_ARGS_INVALID, "Activity invalid.",
                null, onFinish);
            return false;
        }

        // An empty array is rejected here. An array made only of nulls or unknown names gets past
        // this check and is caught after the loop.
        if ((platforms == null) || (platforms.length <= 0)) {
            Debug.D(TAG, "Fail select login platforms while platform size empty.");
            Utils.notifyFinishTryInUiThread(activity, Codes.CODE_ARGS_INVALID,
                "Platform size empty.", null, onFinish);
            return false;
        }

        Debug.D(TAG, "Prepare select login platforms.");

        // Corner radius shared by every GradientDrawable background built in the loop below. It is
        // read once instead of once per entry.
        final float loginBtnRadius =
            activity.getResources().getDimension(R.dimen.loginSelectItemBgRadius);

        // Collects entries in the order their names appear in the input array; the dialog shows
        // items in this order.
        final List<LoginPlatform> mPlatforms = new ArrayList<>();

        final Resources resources = activity.getResources();
        // A null option acts as an empty game id. That matches neither "k1d2" nor "k1d23", so
        // every branch below takes its default look.
        final String gameId = (option != null) ? option.getGameId() : "";

        // Each fill template picks one literal for the "k1d2" game id and another for every other
        // id. They only matter in branches that build a GradientDrawable.
        final String facebookTemplate = gameId.equalsIgnoreCase("k1d2") ?
            "#ffffff" : "#4680c6";
        final String googleTemplate = gameId.equalsIgnoreCase("k1d2") ? "#ffffff" : "#4680c6";

        // Each recognized name falls into exactly one branch, which appends exactly one entry.
        // Adding a platform here also means its look must work with the item layouts and apply
        // methods further down.
        for (String platform : platforms) {
            // Null names are skipped instead of failing the whole selection.
            if (platform == null) {
                continue;
            }

            else if (platform.equalsIgnoreCase("Facebook")) // facebook
            {

                // Under "k1d2", entries also carry a bound-state icon through setIconBind.
                // applyK1D2 shows it when the option reports the platform as already bound.
                if (gameId.equalsIgnoreCase("k1d2")) {
                    final GradientDrawable bg = new GradientDrawable();
                    bg.setCornerRadius(loginBtnRadius);
                    bg.setColor(Color.parseColor(facebookTemplate));
                    mPlatforms.add(
                        new LoginPlatform("Facebook").setName(activity.getString(R.string.facebook))
                            .setIcon(resources != null ?
                                resources.getDrawable(
                                R.drawable.tgs_k1d2_icon_facebook) : null)
                            .setIconBind(resources != null ?
                                resources.getDrawable(
                                    R.drawable.tgs_k1d2_icon_facebook_bind) : null)
                            .setBackground(
                                bg));
                }
                else if (gameId.equalsIgnoreCase("k1d23")) {
                    // Under "k1d23", the background is a drawable resource instead of a
                    // GradientDrawable, and the same drawable serves as both icon and bound icon.
                    mPlatforms.add(
                        new LoginPlatform("Facebook").setName(activity.getString(R.string.facebook))
                            .setIcon(
                                resources != null ?
                                    resources.getDrawable(R.drawable.tgs_k1d23_icon_facebook)
                                    : null)
                            .setIconBind(resources != null ?
                                resources.getDrawable(R.drawable.tgs_k1d23_icon_facebook)
                                : null)
                            .setBackground(resources != null ?
                                resources.getDrawable(R.drawable.tgs_k1d23_login_item_bg)
                                : null));
                }
                else {
                    // Default look: no bound-state icon is set, so applyDefault shows only the
                    // plain icon plus the shared bind marker.
                    final GradientDrawable bg = new GradientDrawable();
                    bg.setCornerRadius(loginBtnRadius);
                    bg.setColor(Color.parseColor(facebookTemplate));
                    mPlatforms.add(
                        new LoginPlatform("Facebook").setName(activity.getString(R.string.facebook))
                            .setIcon(
                                resources != null ? resources.getDrawable(R.drawable.tgs_icon_facebook)
                                    : null).setBackground(bg));
                }
            }
            else if (platform.equalsIgnoreCase("GooglePlusV3") || platform
                .equalsIgnoreCase("google"))
            {

                // Both the "GooglePlusV3" and "google" aliases build an entry whose platform id is
                // "GooglePlusV3". Callers therefore see that id whichever alias was passed. Below,
                // the game id picks the look just as in the branch above.
                if (gameId.equalsIgnoreCase("k1d2")) {
                    final GradientDrawable bg = new GradientDrawable();
                    bg.setCornerRadius(loginBtnRadius);
                    bg.setColor(Color.parseColor(googleTemplate));
                    mPlatforms.add(
                        new LoginPlatform("GooglePlusV3").setName(activity.getString(
                            R.string.googlePlay))
                            .setIcon(resources != null ?
                                resources.getDrawable(
                                R.drawable.tgs_k1d2_icon_google) : null)
                            .setIconBind(resources != null ?
                                resources.getDrawable(
                                    R.drawable.tgs_k1d2_icon_google_bind) : null)
                            .setBackground(
                                bg));

                }
                else if (gameId.equalsIgnoreCase("k1d23")) {
                    mPlatforms.add(
                        new LoginPlatform("GooglePlusV3").setName(activity.getString(
                                R.string.googlePlay))
                            .setIcon(
                                resources != null ?
                                    resources.getDrawable(R.drawable.tgs_k1d23_icon_google)
                                    : null)
                            .setIconBind(resources != null ?
                                resources.getDrawable(R.drawable.tgs_k1d23_icon_google)
                                : null)
                            .setBackground(resources != null ?
                                resources.getDrawable(R.drawable.tgs_k1d23_login_item_bg)
                                : null));

                }
                else {
                    final GradientDrawable bg = new GradientDrawable();
                    bg.setCornerRadius(loginBtnRadius);
                    bg.setColor(Color.parseColor(googleTemplate));
                    mPlatforms.add(
                        new LoginPlatform("GooglePlusV3").setName(activity.getString(
                            R.string.googlePlay))
                            .setIcon(
                                resources != null ?
                                    resources.getDrawable(R.drawable.tgs_icon_googleplay)
                                    : null)
                            .setBackground(
                                bg));
                }
            }
            else if (platform.equalsIgnoreCase("GooglePlayGames")) {
                // This entry looks the same for every game id and uses a fixed fill literal.
                final GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(loginBtnRadius);
                bg.setColor(Color.parseColor("#45d588"));
                mPlatforms.add(
                    new LoginPlatform("GooglePlayGames").setName(activity.getString(
                        R.string.googlePlayGames))
                        .setIcon(
                            resources != null ?
                                resources.getDrawable(R.drawable.tgs_icon_google_play_game)
                                : null)
                        .setBackground(bg));
            }
            else if (platform.equalsIgnoreCase("Anonymous"))// 匿名
            {
                // bg is created before the game id check, but only the "k1d2" and default branches
                // use it. The "k1d23" branch takes its background from resources.
                final GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(loginBtnRadius);
                if (gameId.equalsIgnoreCase("k1d2")) {
                    bg.setColor(Color.parseColor("#ffffff"));
                    // Here the anonymous entry has no icon. The apply step then collapses the icon
                    // slot to zero width and hides it.
                    mPlatforms.add(
                        new LoginPlatform("Anonymous").setName(activity.getString(R.string.anonymous))
                            .setIcon(null)
                            .setBackground(bg));
                }
                else if (gameId.equalsIgnoreCase("k1d23")) {
                    // Under "k1d23", the anonymous entry gets an icon and a resource background
                    // like the other "k1d23" entries.
                    mPlatforms.add(
                        new LoginPlatform("Anonymous").setName(activity.getString(R.string.anonymous))
                            .setIcon(
                                resources != null ?
                                    resources.getDrawable(R.drawable.tgs_k1d23_icon_phone)
                                    : null)
                            .setIconBind(resources != null ?
                                resources.getDrawable(R.drawable.tgs_k1d23_icon_phone) : null)
                            .setBackground(resources != null ?
                                resources.getDrawable(R.drawable.tgs_k1d23_login_item_bg)
                                : null));
                }
                else {
                    bg.setColor(Color.parseColor("#178da6"));
                    mPlatforms.add(
                        new LoginPlatform("Anonymous").setName(activity.getString(R.string.anonymous))
                            .setIcon(null)
                            .setBackground(bg));
                }
            }
            else if (platform.equalsIgnoreCase("VK"))// VK
            {
                final GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(loginBtnRadius);
                // Only "k1d2" gets a distinct look for this platform. A "k1d23" game id falls to
                // the default branch. Line and Twitter below follow the same two-way pattern.
                if (gameId.equalsIgnoreCase("k1d2")) {
                    bg.setColor(Color.parseColor("#ffffff"));

                    mPlatforms.add(
                        new LoginPlatform("VK").setName(activity.getString(R.string.vk))
                            .setIcon(resources.getDrawable(R.drawable.tgs_k1d2_icon_vk))
                            .setIconBind(resources.getDrawable(R.drawable.tgs_k1d2_icon_vk_bind))
                            .setBackground(bg));
                }
                else {
                    bg.setColor(Color.parseColor("#0077FF"));

                    mPlatforms.add(
                        new LoginPlatform("VK").setName(activity.getString(R.string.vk))
                            .setIcon(resources.getDrawable(R.drawable.tgs_icon_vk))
                            .setBackground(bg));
                }
            }
            else if (platform.equalsIgnoreCase("HuaweiHms"))// HuaweiHms
            {
                // This platform and the one after it have a single look for every game id, each
                // with its own fixed fill literal.
                final GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(loginBtnRadius);
                bg.setColor(Color.parseColor("#CE0E2D"));
                mPlatforms.add(
                    new LoginPlatform("HuaweiHms").setName(activity.getString(R.string.HuaweiHms))
                        .setIcon(resources.getDrawable(R.drawable.tgs_icon_huawei))
                        .setBackground(bg));
            }
            else if (platform.equalsIgnoreCase("FunTap"))// FunTap
            {
                final GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(loginBtnRadius);
                bg.setColor(Color.parseColor("#F24207"));
                mPlatforms.add(
                    new LoginPlatform("FunTap").setName(activity.getString(R.string.FunTap))
                        .setIcon(resources.getDrawable(R.drawable.tgs_icon_funtap))
                        .setBackground(bg));
            }
            else if (platform.equalsIgnoreCase("Line"))// Line
            {
                final GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(loginBtnRadius);
                // Same two-way split as above: a "k1d2" look with a bound-state icon, or the
                // default look.
                if (gameId.equalsIgnoreCase("k1d2")) {
                    bg.setColor(Color.parseColor("#ffffff"));
                    mPlatforms.add(
                        new LoginPlatform("Line").setName(activity.getString(R.string.line))
                            .setIcon(resources.getDrawable(R.drawable.tgs_k1d2_icon_line))
                            .setIconBind(resources.getDrawable(R.drawable.tgs_k1d2_icon_line_bind))
                            .setBackground(bg));
                }
                else {
                    bg.setColor(Color.parseColor("#178da6"));

                    mPlatforms.add(
                        new LoginPlatform("Line").setName(activity.getString(R.string.line))
                            .setIcon(resources.getDrawable(R.drawable.tgs_icon_line))
                            .setBackground(bg));
                }
            }
            else if (platform.equalsIgnoreCase("Twitter"))// Twitter
            {
                final GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(loginBtnRadius);
                if (gameId.equalsIgnoreCase("k1d2")) {
                    bg.setColor(Color.parseColor("#ffffff"));
                    mPlatforms.add(
                        new LoginPlatform("Twitter").setName(activity.getString(R.string.twitter))
                            .setIcon(resources.getDrawable(R.drawable.tgs_k1d2_icon_twitter))
                            .setIconBind(resources.getDrawable(R.drawable.tgs_k1d2_icon_twitter_bind))
                            .setBackground(bg));
                }
                else {
                    bg.setColor(Color.parseColor("#178da6"));

                    mPlatforms.add(
                        new LoginPlatform("Twitter").setName(activity.getString(R.string.twitter))
                            .setIcon(resources.getDrawable(R.drawable.tgs_icon_twitter))
                            .setBackground(bg));
                }
            }
            else if (platform.equalsIgnoreCase("Email"))// Email
            {
                final GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(loginBtnRadius);
                // Email has all three looks. Its entry is handled specially when clicked: it opens
                // the code-entry overlay instead of reporting at once.
                if (gameId.equalsIgnoreCase("k1d2")) {
                    bg.setColor(Color.parseColor("#ffffff"));
                    mPlatforms.add(
                        new LoginPlatform("Email").setName(activity.getString(R.string.email))
                            .setIcon(resources.getDrawable(R.drawable.tgs_k1d2_icon_email))
                            .setIconBind(resources.getDrawable(R.drawable.tgs_k1d2_icon_email_bind))
                            .setBackground(bg));
                }
                else if (gameId.equalsIgnoreCase("k1d23")) {
                    mPlatforms.add(
                        new LoginPlatform("Email").setName(activity.getString(R.string.email))
                            .setIcon(
                                resources != null ?
                                    resources.getDrawable(R.drawable.tgs_k1d23_icon_email) : null)
                            .setIconBind(resources != null ?
                                resources.getDrawable(R.drawable.tgs_k1d23_icon_email) : null)
                            .setBackground(resources != null ?
                                resources.getDrawable(R.drawable.tgs_k1d23_login_item_bg) : null));
                }
                else {
                    bg.setColor(Color.parseColor("#178da6"));

                    mPlatforms.add(new LoginPlatform("Email")
                        .setName(activity.getString(R.string.email))
                        .setIcon(
                            resources.getDrawable(R.drawable.tgs_icon_email))
                        .setBackground(bg));
                }
            }

        }

        // If every name was unknown or null, the call fails with CODE_ARGS_INVALID instead of
        // showing an empty dialog.
        if (mPlatforms.isEmpty()) {
            Debug.D(TAG, "Fail select login platforms while platform supported is NONE.");
            Utils.notifyFinishTryInUiThread(activity, Codes.CODE_ARGS_INVALID,
                "Platform supported is NONE.", null, onFinish);
            return false;
        }
        // From here on, the return value and every callback come from selectLoginPlatform.
        return selectLoginPlatform(activity, mPlatforms, sdk, option, onFinish);
    }

    /**
     * Shows the picker for the given entries, or reports one entry directly. Returns true when the
     * dialog is attached, when the call was re-posted to the UI thread, or when a single entry was
     * reported. Returns false for a null activity, a layout without a ViewGroup
     * loginDialogContainer (reported as CODE_FAIL), or a decor view that is not a ViewGroup (no
     * callback). onFinish can fire once per click, because in login mode the dialog stays up after
     * a selection.
     */
    public boolean selectLoginPlatform(final Activity activity,
        final List<LoginPlatform> platforms, final GlobalSDK sdk,
        final SelectOption option, final OnFinish<LoginPlatform> onFinish) {
        // The game id is read before the activity check. A null option again means the default
        // layouts.
        final String gameId = (option != null) ? option.getGameId() : "";
        if (activity == null) {
            Debug.D(TAG, "Fail show global login select platforms while activity invalid.");
            Utils.notifyFinishTryInUiThread(null, Codes.CODE_ARGS_INVALID, "Activity invalid.",
                null, onFinish);
            return false;
        }

        // Off the UI thread, the call is re-posted and true is returned at once. True then only
        // means the work was queued: the posted call's own result is dropped, and its failures
        // reach the caller only through onFinish.
        if (!Utils.isUiThread()) {
            Debug.D(TAG,
                "To show global login select platforms with run on ui tread while call from sub thread.");
            activity.runOnUiThread(() -> {
                LoginSelection.this.selectLoginPlatform(activity, platforms, sdk,
                    option, onFinish);
            });
            return true;
        }

        // Both flags default to false when option is null. Together they choose the title text,
        // the close control's default visibility and the default outside-click handling.
        final boolean isSwitchAccount = (option != null) && option.isSwitchAccount();
        final boolean isBind = (option != null) && option.isBind();
        if (!isBind) {
            // With exactly one platform and no bind, no UI is shown. That platform is reported
            // straight away as selected with CODE_SUCCEED. In bind mode the dialog is always
            // built, even for a single entry.
            if ((platforms != null) && (platforms.size() == 1)) {
                // The single entry is reported as given, without the null and empty-id checks that
                // the dialog loop applies to each item.
                final LoginPlatform platform = platforms.get(0);
                Debug.D(TAG, "To use only one global platforms to ui while platforms count 1."
                    + "platform=" + (platform != null ? platform.getPlatform() : null));
                Utils.notifyFinishTryInUiThread(activity, Codes.CODE_SUCCEED, "Only one platform.",
                    platform, onFinish);
                return true;
            }
        }

        final LayoutInflater inflater = LayoutInflater.from(activity);
        // The dialog layout follows the game id. Each variant must contain a ViewGroup with id
        // loginDialogContainer, and may contain login_dialog_titleTV and login_dialog_closeIV,
        // which are looked up below.
        int mainLayoutRes = R.layout.tgs_login_dialog;
        if (gameId.equalsIgnoreCase("k1d2")) {
            mainLayoutRes = R.layout.tgs_login_dialog_k1d2;
        }
        else if (gameId.equalsIgnoreCase("k1d23")) {
            mainLayoutRes = R.layout.tgs_login_dialog_k1d23;
        }
        // The view is inflated with no parent, so its layout params are supplied when it is added
        // to the decor view further down.
        final View dialogView = inflater.inflate(mainLayoutRes, null);
        final View containerView =
            (dialogView != null) ? dialogView.findViewById(R.id.loginDialogContainer) :
                null;
        final ViewGroup container =
            (containerView instanceof ViewGroup) ? (ViewGroup) containerView :
                null;
        // Without a container there is nowhere to put items, so CODE_FAIL is reported and nothing
        // is attached.
        if (container == null) {
            Debug.D(TAG, "Fail set global platforms to ui while container view invalid."
                + "view=" + containerView);
            Utils.notifyFinishTryInUiThread(activity, Codes.CODE_FAIL, "Container view invalid.",
                null, onFinish);
            return false;
        }

        final View titleView =
            (dialogView != null) ? dialogView.findViewById(R.id.login_dialog_titleTV) :
                null;
        // Title precedence when both flags are set: switch-account wins over bind, which wins over
        // plain login.
        if (titleView instanceof TextView) {
            if (isSwitchAccount) {
                ((TextView) titleView).setText(R.string.tgs_switch_account);
            }
            else if (isBind) {
                ((TextView) titleView).setText(R.string.bind);
            }
            else {
                ((TextView) titleView).setText(R.string.login);
            }
        }

        final View closeView = (dialogView != null) ?
            dialogView.findViewById(R.id.login_dialog_closeIV) : null;
        if (closeView != null) {
            // An explicit close setting in the option (hasCloseEnable) overrides the default,
            // which shows the close control only in bind or switch-account mode. Example: bind
            // mode with hasCloseEnable true and isCloseEnable false hides the control.
            final boolean showCloseView = (option != null && option.hasCloseEnable()) ?
                option.isCloseEnable() : (isBind || isSwitchAccount);

            // INVISIBLE, not GONE, so the control keeps its space in the title area whether shown
            // or not.
            closeView.setVisibility(showCloseView ? View.VISIBLE : View.INVISIBLE);
            // Closing removes the dialog and any email overlay first, then reports CODE_CANCELED
            // with a null entry.
            closeView.setOnClickListener((v) -> {
                Debug.D(TAG, "Dismiss auth dialog while close pressed." + isBind);
                LoginSelection.this.dismissLoginPlatforms(activity);
                Utils.notifyFinishTryInUiThread(activity, Codes.CODE_CANCELED, "Close pressed.",
                    null, onFinish);
            });
        }
        // Drops any children the layout itself placed in the container, so only generated items
        // remain.
        container.removeAllViews();

        // A null list gives -1, so the loop body never runs and an empty dialog is shown. An empty
        // list in bind mode, or with more than one caller path, ends the same way.
        final int itemCount = (platforms != null) ? platforms.size() : -1;
        for (int pos = 0; pos < itemCount; pos++) {

            // Item layouts also follow the game id. Each variant is searched for itemLogin_iconIV,
            // itemLogin_nameTV, itemLogin_itemLL and itemLogin_bindIconIV, and for "k1d23" also
            // itemLogin_recommend. Any missing one is simply left unfilled.
            int itemLayoutRes = R.layout.tgs_item_login;
            if (gameId.equalsIgnoreCase("k1d2")) {
                itemLayoutRes = R.layout.tgs_item_login_k1d2;
            }
            else if (gameId.equalsIgnoreCase("k1d23")) {
                itemLayoutRes = R.layout.tgs_item_login_k1d23;
            }
            // Each entry gets its own freshly inflated item view with no parent; params are given
            // when it is added.
            final View itemView = inflater.inflate(itemLayoutRes, null);
            if (itemView == null) {
                continue;
            }
            final int currentItemPos = pos;
            final LoginPlatform platform = platforms.get(currentItemPos);
            final String platformType = (platform != null) ? platform.getPlatform() : null;
            // Null entries and entries with an empty platform id are logged and skipped. No error
            // reaches onFinish.
            if ((platformType == null) || (platformType.length() <= 0)) {
                Debug.D(TAG,
                    new StringBuilder("Skip show login selection ui while platform type invalid.")
                        .append(platformType)
                        .append(" ")
                        .append(platform != null)
                        .toString());
                continue;
            }
            // The anonymous entry is never offered while binding.
            if (isBind && "Anonymous".equalsIgnoreCase(platformType)) {
                Debug.D(TAG, "Skip show ANONYMOUS login selection ui while bind.");
                continue;
            }

            // The third argument is true for every position except the last index of the original
            // list, so skipped entries do not move it. Example: with three entries, positions 0
            // and 1 pass true and position 2 passes false.
            final boolean applySuccess =
                this.apply(platform, itemView, (currentItemPos != itemCount - 1), option);
            if (!applySuccess) {
                continue;
            }

            Debug.D(TAG, "Apply login item.-1 0");

            // Each item spans the container's width, and its height comes from its content.
            final ViewGroup.LayoutParams itemLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.addView(itemView, itemLp);

            final String platformName = (platform != null) ? platform.getPlatform() : null;
            // In bind mode an already-bound platform is still shown, with its bound marker, but
            // gets no click listener, so it cannot be chosen again.
            if (isBind && (option != null) && (platformName != null)
                && option.isPlatformBind(platformName)) {
                Debug.D(TAG, "Not set bind item click while already bind." + platformName);
                continue;
            }

            // Effectively final copies of the per-call values, captured by the click lambda below.
            final View dialog = dialogView;
            final boolean finalIsBind = isBind;
            final boolean finalIsSwitchAccount = isSwitchAccount;
            final String finalGameId = gameId;

            final String finalPlatformName = platformName;
            itemView.setOnClickListener((view) ->
            {
                // Any exception thrown inside this handler is caught and ignored, so that click
                // produces no callback.
                try {
                    // The press pulse squeezes the item to half width and back over 200 ms. It
                    // runs alongside the report and does not delay it.
                    final ObjectAnimator animator =
                        ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.5f, 1.0f)
                            .setDuration(200);
                    animator.start();

                    // Any platform other than Email reports CODE_SUCCEED at once. In bind mode
                    // the dialog is then removed. In login or switch mode it stays on screen, and
                    // dismissLoginPlatforms must be called to close it.
                    if (!platform.getPlatform().equalsIgnoreCase("Email")) {
                        Utils.notifyFinishTryInUiThread(activity, Codes.CODE_SUCCEED, "Selected.",
                            platform, onFinish);
                        if (finalIsBind) {
                            Debug.D(TAG,
                                "Auto close platform select dialog while bind item click."
                                    + finalPlatformName);
                            LoginSelection.this.dismissLoginPlatforms(activity);
                        }
                        return;
                    }
                    // Email path: the overlay layout follows the game id, and the overlay is added
                    // full-screen on the decor view above the selection dialog. The dialog is made
                    // INVISIBLE at the end of this handler.
                    int emailLayoutRes = R.layout.tgs_email_login_dialog;
                    if (finalGameId.equalsIgnoreCase("k1d2")) {
                        emailLayoutRes = R.layout.tgs_email_login_dialog_k1d2;
                    }
                    else if (finalGameId.equalsIgnoreCase("k1d23")) {
                        emailLayoutRes = R.layout.tgs_email_login_dialog_k1d23;
                    }
                    final View emailLoginView =
                        LayoutInflater.from(activity).inflate(emailLayoutRes, null);
                    // The overlay goes on the same decor view as the dialog, which is where
                    // dismissLoginPlatforms searches for email_login_dialog_rootFL.
                    final Window emailWindow = activity.getWindow();
                    final View emailRootView =
                        (emailWindow != null) ? emailWindow.getDecorView() : null;
                    final FrameLayout.LayoutParams emailLp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                    emailLp.gravity = Gravity.CENTER;
                    // If the decor view is not a ViewGroup the overlay is never attached. Its
                    // listeners are still wired, and the dialog is still hidden below.
                    if (emailRootView instanceof ViewGroup) {
                        ((ViewGroup) emailRootView).addView(emailLoginView, emailLp);
                    }
                    // The close control stops any running countdown, removes the overlay and shows
                    // the selection dialog again. It makes no onFinish call.
                    emailLoginView.findViewById(R.id.email_login_dialog_close_back)
                        .setOnClickListener(eLoginClick -> {

                            // Cancelling here stops the timer from updating a button in an overlay
                            // that is about to be removed.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            if (emailRootView instanceof ViewGroup) {
                                ((ViewGroup) emailRootView).removeView(emailLoginView);
                            }
                            dialog.setVisibility(View.VISIBLE);
                        });

                    final View emailLoginTitleView =
                        (emailLoginView != null) ?
                            emailLoginView.findViewById(R.id.email_login_dialog_titleTV) : null;
                    // Same title precedence as the selection dialog: switch-account, then bind,
                    // then login.
                    if (emailLoginTitleView instanceof TextView) {
                        if (finalIsSwitchAccount) {
                            ((TextView) emailLoginTitleView).setText(R.string.tgs_switch_account);
                        }
                        else if (finalIsBind) {
                            ((TextView) emailLoginTitleView).setText(R.string.bind);
                        }
                        else {
                            ((TextView) emailLoginTitleView).setText(R.string.login);
                        }
                    }
                    final EditText emailEt = emailLoginView.findViewById(R.id.tgs_email_et);
                    final EditText codeEt = emailLoginView.findViewById(R.id.tgs_email_code_et);
                    final Button codeBtn = emailLoginView.findViewById(R.id.tgs_get_email_code_btn);

                    // A substring match on the string form of the current locale. Example: a value
                    // that prints as "en_US" contains "en" and shrinks the get-code text to 10sp.
                    if (sdk != null && sdk.getCurrentLocal() != null) {
                        if (sdk.getCurrentLocal().toString().contains("en")
                            || sdk.getCurrentLocal().toString().contains("cn")
                            || sdk.getCurrentLocal().toString().contains("zh")
                            || sdk.getCurrentLocal().toString().contains("th")
                            || sdk.getCurrentLocal().toString().contains("vi")
                            || sdk.getCurrentLocal().toString().contains("ja")
                            || sdk.getCurrentLocal().toString().contains("ko")
                            || sdk.getCurrentLocal().toString().contains("ar")
                            || sdk.getCurrentLocal().toString().contains("it")
                            || sdk.getCurrentLocal().toString().contains("nl")) {
                            codeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        }
                    }
                    // The get-code button ignores an empty trimmed address. Otherwise it disables
                    // itself, registers a result listener on GlobalSDK, and reports this entry
                    // with action "GetEmailCode" and the address, so the caller can request the
                    // code.
                    codeBtn.setOnClickListener(v -> {
                        ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 0.5f, 1.0f)
                            .setDuration(200).start();
                        final String mail = emailEt.getText().toString().trim();
                        if (TextUtils.isEmpty(mail)) {
                            return;
                        }
                        // Disabled until the listener reports failure or the countdown that
                        // follows success runs out.
                        codeBtn.setEnabled(false);
                        // The listener is set on the shared GlobalSDK instance. Each tap replaces
                        // any earlier listener, and the listener clears itself after handling one
                        // result.
                        GlobalSDK.getInstance().setGetCodeListener(
                            (isSuccess, errorCode, message) -> {
                                Debug.D(TAG, "get code listener isSuccess: " + isSuccess
                                    + ", errorCode: " + errorCode + ", message: "
                                    + message);
                                // UI updates are posted with runOnUiThread, so the result callback
                                // may come from a background thread.
                                activity.runOnUiThread(() -> {
                                    if (isSuccess) {
                                        Toast.makeText(activity,
                                            activity.getString(R.string.tgs_get_code_success),
                                            Toast.LENGTH_SHORT).show();
                                        // On success the countdown starts and keeps the button
                                        // disabled until it ends.
                                        startGetCodeCountDown(activity, codeBtn, finalGameId);
                                    }
                                    else {
                                        Toast.makeText(activity, String
                                            .format(activity.getString(R.string.tgs_get_code_fail),
                                                String.valueOf(errorCode)), Toast.LENGTH_SHORT)
                                            .show();
                                        // On failure the button is re-enabled at once, and the
                                        // toast shows the error code through the tgs_get_code_fail
                                        // format string.
                                        resetGetCodeButtonStyle(activity, codeBtn, finalGameId);
                                    }
                                    GlobalSDK.getInstance().setGetCodeListener(null);
                                });
                            });
                        // These setters change the shared LoginPlatform entry itself, so the
                        // object handed to onFinish carries the latest action and address. The
                        // login button below overwrites them again.
                        platform.setAction("GetEmailCode");
                        platform.setEmailAddress(mail);
                        Utils.notifyFinishTryInUiThread(activity, Codes.CODE_SUCCEED, "Selected.",
                            platform, onFinish);
                    });
                    final Button emailLoginBtn =
                        emailLoginView.findViewById(R.id.tgs_email_login_btn);
                    // The same substring check for two other locale codes; a match shrinks the
                    // login button text to 11sp.
                    if (sdk != null && sdk.getCurrentLocal() != null) {
                        if (sdk.getCurrentLocal().toString().contains("de") || sdk.getCurrentLocal()
                            .toString()
                            .contains("pl")) {
                            emailLoginBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                        }
                    }
                    // The login button needs both trimmed fields to be non-empty. It then reports
                    // the entry with action "VerifyEmailCode", the address and the code. The
                    // overlay stays up until the caller dismisses it.
                    emailLoginBtn.setOnClickListener(v -> {
                        ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 0.5f, 1.0f)
                            .setDuration(200).start();
                        final String email = emailEt.getText().toString().trim();

                        final String code = codeEt.getText().toString().trim();

                        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(code)) {
                            return;
                        }
                        platform.setAction("VerifyEmailCode");
                        platform.setEmailAddress(email);
                        platform.setEmailCode(code);

                        Utils.notifyFinishTryInUiThread(activity, Codes.CODE_SUCCEED, "Selected.",
                            platform, onFinish);
                    });
                    // The back control does what the close control does, plus the press pulse: it
                    // stops the countdown, removes the overlay and restores the dialog.
                    final View backBtn = emailLoginView.findViewById(R.id.tgs_back_to_login_page);
                    backBtn.setOnClickListener(v -> {
                        ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 0.5f, 1.0f)
                            .setDuration(200).start();
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        if (emailRootView instanceof ViewGroup) {
                            ((ViewGroup) emailRootView).removeView(emailLoginView);
                        }
                        dialog.setVisibility(View.VISIBLE);
                    });
                    // Hides the selection dialog while the email overlay is showing. Both the back
                    // and close controls set it back to VISIBLE.
                    dialog.setVisibility(View.INVISIBLE);
                }
                catch (Exception e) {
                }
            });
        }
        Debug.D(TAG, "Show global login select platforms." + activity);

        // background
        int backgroundColor = 0;
        final String colorTemplate =
            (sdk != null) ? sdk.getCustomParams(activity, "backgroundColor") : null;
        backgroundColor = LoginSelection.this.parseColor(colorTemplate, backgroundColor);
        dialogView.setBackgroundColor(backgroundColor);

        // interrupt
        final String interruptOutsideClick =
            (sdk != null) ? sdk.getCustomParams(activity, "interruptOutsideClick") : null;
        // A non-empty "interruptOutsideClick" custom param decides on its own: only "true", in any
        // case, enables it. Otherwise bind mode enables it. Example: "TRUE" gives true, "yes"
        // gives false, and null gives isBind.
        final boolean _interruptOutsideClick =
            (interruptOutsideClick != null) && (interruptOutsideClick.length() > 0) ?
                interruptOutsideClick.equalsIgnoreCase("true") : isBind;
        // A clickable root consumes taps on the area around the items, so they do not reach the
        // activity's views beneath.
        dialogView.setClickable(_interruptOutsideClick);

        final Window window = activity.getWindow();
        final View rootView = (window != null) ? window.getDecorView() : null;
        // Without a ViewGroup decor view the dialog cannot be attached. False is returned without
        // any onFinish call.
        if ((rootView == null) || !(rootView instanceof ViewGroup)) {
            return false;
        }

        // A dialog already showing, found by id login_dialog_rootFL, is removed first, so a new
        // call replaces the old picker instead of stacking on it.
        if (removeViewFromParent(R.id.login_dialog_rootFL, rootView)) {
            Debug.D(TAG, "Removed current login select platforms while start new select.");
        }

        // The decor view is a FrameLayout, so FrameLayout params fill the whole screen and center
        // the dialog.
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        ((ViewGroup) rootView).addView(dialogView, lp);
        // Width and height are normally 0 here because no layout pass has run since the view was
        // added.
        Debug.D(TAG, "Finish show global login activity select platforms."
            + " width=" + dialogView.getWidth()
            + " height=" + dialogView.getHeight()
            + " " + activity);
        return true;
    }

    /**
     * Starts the resend countdown. On the UI thread it disables the button, resets count and
     * schedules a fixed-delay task with 0 ms delay and 1000 ms period. Each tick posts to the UI
     * thread, labels the button using get_code_after_seconds, then decrements. Trace: ticks at 0 s
     * through 59 s show 60 down to 1, and the tick at 60 s finds 0, cancels the timer and restores
     * the button.
     */
    private void startGetCodeCountDown(Activity activity, Button codeBtn, String gameId) {
        try {
            activity.runOnUiThread(() -> {
                codeBtn.setEnabled(false);
                count = TIMER_TOTAL_TIME;
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // The timer thread only posts work, so count, timer and the button are
                            // read and written on the UI thread.
                            activity.runOnUiThread(() -> {
                                try {
                                    // At zero the timer stops, count is ready for the next start,
                                    // and the button returns to its normal enabled state.
                                    if (count == 0) {
                                        if (timer != null) {
                                            timer.cancel();
                                            timer = null;
                                        }
                                        count = TIMER_TOTAL_TIME;
                                        resetGetCodeButtonStyle(activity, codeBtn, gameId);
                                        return;
                                    }
                                    // The label is written before the decrement, so the first tick
                                    // at 0 ms shows the full TIMER_TOTAL_TIME.
                                    codeBtn.setText(String
                                        .format(activity.getString(R.string.get_code_after_seconds),
                                            count));
                                    count--;
                                }
                                catch (Exception e) {

                                }
                            });
                        }
                        catch (Exception e) {
                        }
                    }
                }, 0, 1000);
            });
        }
        catch (Exception e) {
        }
    }

    /**
     * Re-enables the button and restores its get_code label. The work is posted through
     * runOnUiThread, so callers on any thread can use it.
     */
    private void resetGetCodeButtonStyle(Activity activity, Button codeBtn, String gameId) {
        try {
            activity.runOnUiThread(() -> {
                codeBtn.setEnabled(true);
                codeBtn.setText(activity.getString(R.string.get_code));
            });
        }
        catch (Exception e) {
        }
    }

    /**
     * Returns defaultColor for null, empty or unparseable input. Color.parseColor accepts
     * "#RRGGBB", "#AARRGGBB" and a set of color names, and throws IllegalArgumentException
     * otherwise; that exception is logged here. Example: an empty string returns the default
     * without any parse attempt.
     */
    private int parseColor(String colorTemplate, int defaultColor) {
        try {
            if ((colorTemplate != null) && (colorTemplate.length() > 0)) {
                defaultColor = Color.parseColor(colorTemplate);
            }
        }
        catch (Exception e) {
            Debug.D(TAG, "Exception login selection parse color."
                + "e=" + e
                + " color=" + colorTemplate);
        }
        // defaultColor is overwritten only when parsing succeeds, so a failed parse returns the
        // caller's value unchanged.
        return defaultColor;
    }

    /**
     * Removes the selection dialog and the email overlay from the decor view. Off the UI thread it
     * re-posts itself and returns true right away. It returns false only for a null activity or a
     * null window, and it makes no onFinish call.
     */
    public final boolean dismissLoginPlatforms(final Activity activity) {
        if (activity == null) {
            Debug.D(TAG, "Fail dismiss global login select platforms while activity invalid.");
            return false;
        }

        if (!Utils.isUiThread()) {
            Debug.D(TAG,
                "To run on ui thread for dismissing global login select platforms.");
            activity.runOnUiThread(() -> LoginSelection.this.dismissLoginPlatforms(activity));
            return true;
        }

        final Window window = (activity != null) ? activity.getWindow() : null;
        if (window == null) {
            return false;
        }
        final View rootView = window.getDecorView();
        // Both removals are tried independently; either may find nothing, for example when no
        // email overlay was opened.
        removeViewFromParent(R.id.login_dialog_rootFL, rootView);
        removeViewFromParent(R.id.email_login_dialog_rootFL, rootView);
        Debug.D(TAG, "Dismiss global login select platforms.");
        return true;
    }

    /**
     * Finds the view with viewId anywhere under rootView and removes it, returning false when
     * nothing with that id has a parent. The removal is done on rootView itself, which matches how
     * the dialog and the email overlay are added directly to the decor view.
     */
    private boolean removeViewFromParent(int viewId, View rootView) {
        final View targetView = (rootView != null) ? rootView.findViewById(viewId) : null;
        final ViewParent parent = (targetView != null) ? targetView.getParent() : null;
        if ((parent == null) || !(parent instanceof ViewGroup)) {
            return false;
        }

        ((ViewGroup) rootView).removeView(targetView);
        return true;
    }

    
    /**
     * Default item filler. It sets the icon, the name, the entry's background and the shared bind
     * marker, and always returns true. platform is non-null because apply checks it first.
     */
    private boolean applyDefault(final LoginPlatform platform, final View itemView,
        final boolean show,
        final SelectOption option) {
        final View iconView = itemView.findViewById(R.id.itemLogin_iconIV);
        if ((iconView != null) && (iconView instanceof ImageView)) {
            final Drawable icon = platform.getIcon();
            ((ImageView) iconView).setImageDrawable(icon);

            final ViewGroup.LayoutParams lp = iconView.getLayoutParams();
            final ViewGroup.LayoutParams _lp =
                (lp != null) ? lp : new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Zero width collapses the icon slot so the name starts at the item's edge; INVISIBLE
            // alone would keep the space. The existing params object is changed in place.
            _lp.width = (icon == null) ? 0 : _lp.width;
            iconView.setLayoutParams(_lp);
            iconView.setVisibility(icon == null ? View.INVISIBLE : View.VISIBLE);
        }
        final View nameView = itemView.findViewById(R.id.itemLogin_nameTV);
        if ((nameView != null) && (nameView instanceof TextView)) {
            // The name may be a String or a string resource id, and getText resolves either. A
            // null name shows as empty text.
            final String nameText =
                LoginSelection.this.getText(nameView.getContext(), platform.getName(),
                    "");
            ((TextView) nameView).setText(nameText);
        }
        final View itemLlView = itemView.findViewById(R.id.itemLogin_itemLL);
        if ((itemLlView != null)) {
            itemLlView.setBackground(platform.getBackground());
        }
        final View bindIcon = itemView.findViewById(R.id.itemLogin_bindIconIV);
        if ((bindIcon != null) && (bindIcon instanceof ImageView)) {
            // The marker only gets a drawable when the option reports this platform as bound.
            // Otherwise its image is cleared to null.
            final boolean isBind = (option != null) && (platform != null)
                && option.isPlatformBind(platform.getPlatform());
            final Context context = (bindIcon != null) ? bindIcon.getContext() : null;
            final Resources resources = (context != null) ? context.getResources() : null;

            ((ImageView) bindIcon)
                .setImageDrawable(
                    isBind && (resources != null) ? resources.getDrawable(
                        R.drawable.tgs_icon_account_bind) : null);
            final String platformName = (platform != null) ? platform.getPlatform() : null;
            // Anonymous entries hide the marker entirely. Every other entry keeps it VISIBLE even
            // with no drawable, so its layout slot stays.
            bindIcon.setVisibility(
                (platformName != null) && platformName.equalsIgnoreCase("Anonymous") ?
                    View.GONE : View.VISIBLE);
        }
        return true;
    }

    /**
     * Item filler for the "k1d23" game id. It works like applyDefault, but the icon is swapped to
     * its bound form only when both drawables exist. It also toggles a recommend label for the
     * Email entry and always returns true.
     */
    private boolean applyK1D23(final LoginPlatform platform, final View itemView,
        final boolean show,
        final SelectOption option) {

        final boolean isBind = (option != null) && (platform != null)
            && option.isPlatformBind(platform.getPlatform());

        final View iconView = itemView.findViewById(R.id.itemLogin_iconIV);
        if ((iconView != null) && (iconView instanceof ImageView)) {
            final Drawable icon =
                (platform != null) ? platform.getIcon() : null;
            final Drawable iconBind =
                (platform != null) ? platform.getIconBind() : null;
            // If either drawable is missing, setImageDrawable is not called and the layout's own
            // image stays. Width and visibility below still follow only the plain icon.
            if (icon != null && iconBind != null) {
                ((ImageView) iconView).setImageDrawable(isBind ? iconBind : icon);
            }
            final ViewGroup.LayoutParams lp = iconView.getLayoutParams();
            final ViewGroup.LayoutParams _lp =
                (lp != null) ? lp : new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            _lp.width = (icon == null) ? 0 : _lp.width;
            iconView.setLayoutParams(_lp);
            iconView.setVisibility(icon == null ? View.INVISIBLE : View.VISIBLE);
        }
        final View nameView = itemView.findViewById(R.id.itemLogin_nameTV);
        if ((nameView != null) && (nameView instanceof TextView)) {
            final String nameText =
                LoginSelection.this.getText(nameView.getContext(), platform.getName(),
                    "");
            ((TextView) nameView).setText(nameText);
        }
        final View itemLlView = (itemView != null) ?
            itemView.findViewById(R.id.itemLogin_itemLL) : null;
        if ((itemLlView != null)) {
            final float loginBtnRadius =
                itemLlView.getContext().getResources()
                    .getDimension(R.dimen.loginSelectItemBgRadius);
            GradientDrawable bgCommon = new GradientDrawable();
            bgCommon.setCornerRadius(loginBtnRadius);
            bgCommon.setColor(Color.parseColor("#DADADA"));
            // The entry's own background is always used here. Unlike applyK1D2, bound state does
            // not change it.
            itemLlView.setBackground(platform.getBackground());
        }

        final View bindIcon = itemView.findViewById(R.id.itemLogin_bindIconIV);
        if ((bindIcon != null) && (bindIcon instanceof ImageView)) {

            final Context context = (bindIcon != null) ? bindIcon.getContext() : null;
            final Resources resources = (context != null) ? context.getResources() : null;

            ((ImageView) bindIcon)
                .setImageDrawable(
                    isBind && (resources != null) ? resources.getDrawable(
                        R.drawable.tgs_icon_account_bind) : null);
            final String platformName = (platform != null) ? platform.getPlatform() : null;
            bindIcon.setVisibility(
                (platformName != null) && platformName.equalsIgnoreCase("Anonymous") ?
                    View.GONE : View.VISIBLE);
        }
        final View recommendView = itemView.findViewById(R.id.itemLogin_recommend);
        if ((recommendView != null) && (recommendView instanceof TextView)) {
            // Uses a case-sensitive equals, unlike the case-insensitive checks elsewhere. Entries
            // built by selectLoginPlatformByNames always carry exactly "Email". The label is shown
            // for an unbound Email entry and hidden everywhere else.
            if (platform != null && platform.getPlatform().equals("Email")) {
                recommendView.setVisibility(isBind ? View.GONE : View.VISIBLE);
            }
            else {
                recommendView.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * Item filler for the "k1d2" game id. It uses the same icon swap as applyK1D23, and when bound
     * it replaces the background with a fixed-fill rounded drawable. It always returns true.
     */
    private boolean applyK1D2(final LoginPlatform platform, final View itemView,
        final boolean show,
        final SelectOption option) {

        final boolean isBind = (option != null) && (platform != null)
            && option.isPlatformBind(platform.getPlatform());

        final View iconView = itemView.findViewById(R.id.itemLogin_iconIV);
        if ((iconView != null) && (iconView instanceof ImageView)) {
            final Drawable icon =
                (platform != null) ? platform.getIcon() : null;
            final Drawable iconBind =
                (platform != null) ? platform.getIconBind() : null;
            if (icon != null && iconBind != null) {
                ((ImageView) iconView).setImageDrawable(isBind ? iconBind : icon);
            }
            final ViewGroup.LayoutParams lp = iconView.getLayoutParams();
            final ViewGroup.LayoutParams _lp =
                (lp != null) ? lp : new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            _lp.width = (icon == null) ? 0 : _lp.width;
            iconView.setLayoutParams(_lp);
            iconView.setVisibility(icon == null ? View.INVISIBLE : View.VISIBLE);
        }
        final View nameView = itemView.findViewById(R.id.itemLogin_nameTV);
        if ((nameView != null) && (nameView instanceof TextView)) {
            final String nameText =
                LoginSelection.this.getText(nameView.getContext(), platform.getName(),
                    "");
            ((TextView) nameView).setText(nameText);
        }
        final View itemLlView = (itemView != null) ?
            itemView.findViewById(R.id.itemLogin_itemLL) : null;
        if ((itemLlView != null)) {
            final float loginBtnRadius =
                itemLlView.getContext().getResources()
                    .getDimension(R.dimen.loginSelectItemBgRadius);
            GradientDrawable bgCommon = new GradientDrawable();
            bgCommon.setCornerRadius(loginBtnRadius);
            bgCommon.setColor(Color.parseColor("#DADADA"));
            // Example: when the option reports the entry as bound, the item gets bgCommon with the
            // #DADADA literal and the shared radius. Otherwise it gets the background set in
            // selectLoginPlatformByNames.
            itemLlView.setBackground(isBind ? bgCommon : platform.getBackground());
        }

        final View bindIcon = itemView.findViewById(R.id.itemLogin_bindIconIV);
        if ((bindIcon != null) && (bindIcon instanceof ImageView)) {

            final Context context = (bindIcon != null) ? bindIcon.getContext() : null;
            final Resources resources = (context != null) ? context.getResources() : null;

            ((ImageView) bindIcon)
                .setImageDrawable(
                    isBind && (resources != null) ? resources.getDrawable(
                        R.drawable.tgs_icon_account_bind) : null);
            final String platformName = (platform != null) ? platform.getPlatform() : null;
            bindIcon.setVisibility(
                (platformName != null) && platformName.equalsIgnoreCase("Anonymous") ?
                    View.GONE : View.VISIBLE);
        }
        return true;
    }
    /**
     * Chooses the item filler by game id, and a null option uses the default. It returns false
     * only for a null item view or entry, which makes the caller skip that item.
     */
    private boolean apply(final LoginPlatform platform, final View itemView, boolean show,
        SelectOption option) {
        if ((itemView == null) || (platform == null)) {
            return false;
        }
        final String gameId = (option != null) ? option.getGameId() : "";
        if (gameId.equalsIgnoreCase("k1d2")) {
            return applyK1D2(platform, itemView, show, option);
        }
        else if (gameId.equalsIgnoreCase("k1d23")) {
            return applyK1D23(platform, itemView, show, option);
        }
        return applyDefault(platform, itemView, show, option);
    }

    /**
     * Resolves a display value in this order: null gives defValue; a String is returned as is; a
     * non-zero Integer is treated as a string resource id, and lookup failures are logged and give
     * defValue. Anything else, including Integer 0, goes through toString, so Integer 0 yields
     * "0".
     */
    private String getText(Context context, final Object object, final String defValue) {
        if (object == null) {
            return defValue;
        }
        if (object instanceof String) {
            return (String) object;
        }
        if ((object instanceof Integer) && ((Integer) object) != 0) {
            try {
                return context.getString((Integer) object);
            }
            catch (Exception e) {
                // A failed lookup, such as a bad resource id or a null context, falls back to
                // defValue instead of propagating.
                Debug.D(TAG, "Exception login selection text."
                    + "e=" + e
                    + " obj=" + object);
                e.printStackTrace();
                return defValue;
            }
        }
        final String result = object.toString();
        // A null from toString also falls back to defValue.
        return result != null ? result : defValue;
    }
}
