package com.renrovan.aics.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renrovan.aics.bean.FieldType;
import com.renrovan.aics.diagnose.AICSDiagnoseManager;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.UrlParseUtil;
import com.renrovan.aics.utils.Utils;
import com.ypx.imagepicker.utils.CommonUtil;
import com.ypx.imagepicker.utils.LanguageUtil;
import com.ypx.imagepicker.utils.PStatusBarUtil;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * These are found by name in onCreate and stay null when a subclass layout lacks the view,
     * which is why the helpers below check for null.
     */
    protected TextView txtTitle;
    protected ImageView imgTips;
    protected LinearLayout loadingLayout;
    protected FrameLayout loadErrorLayout;
    protected TextView retryView;

    public static final String LABEL_START_DIAGNOSE = "LaunchDiagnose";

    /**
     * These are shared by the whole process. Once the first insets callback sets them, no later
     * activity installs the listener.
     */
    public static boolean isGetNavigationBarHeight;
    public static int navigationBarHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null state means the activity is being recreated. Instead of rebuilding the
        // screen, it shows a non-cancelable dialog whose button relaunches the app's launch intent
        // and finishes. The early return skips setContentView and initView, so no view field is
        // set in this path.
        if (savedInstanceState != null) {
            languageSetting(Utils.getGameLanguage(this));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString("tgs_aics_permission_downgrade_tip"));
            builder.setCancelable(false);
            builder.setPositiveButton(getString("tgs_aics_permission_downgrade_button_text"), (dialog, which) -> {
                Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            });
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        // The locale must be set before setContentView so that inflated text and later getString
        // calls use the game language.
        languageSetting(ConstantUtil.InitParams.gameLanguage);

        // Some Android versions throw when a translucent or floating activity requests a fixed
        // orientation, so only opaque full windows make the request.
        if (!isTranslucentOrFloating()) {
            // If isLandscape and isReverseLandscape are both true, the result is
            // REVERSE_LANDSCAPE. If only isLandscape is true, it is LANDSCAPE. If isLandscape is
            // false, it is PORTRAIT whatever the reverse flag says.
            setRequestedOrientation(ConstantUtil.isLandscape
                    ? (ConstantUtil.isReverseLandscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (ConstantUtil.isLandscape) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        CommonUtil.setNoLimitScreen(this, ConstantUtil.isLandscape);

        setContentView(getLayoutId(getViewName()));

        // The two media preview screens keep their own status-bar look, and every other screen
        // gets the default background color.
        if (!(this instanceof ImageAndVideoPreviewActivity) && !(this instanceof VideoPlayerActivity)) {
            PStatusBarUtil.setStatusBar(this, getColor(ResourceUtil.getColor(this, "tgs_aics_default_bg_color")), ConstantUtil.isLandscape, true);
        }

        // This applies only when the app both targets and runs on API 35, where edge-to-edge is
        // enforced, and only in portrait. The listener returns the insets unchanged so normal
        // dispatch continues.
        if (getApplicationInfo().targetSdkVersion >= 35 && Build.VERSION.SDK_INT >= 35 && !isGetNavigationBarHeight && !ConstantUtil.isLandscape && !ConstantUtil.isReverseLandscape) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
                Insets systemInsets = insets.getInsets(WindowInsets.Type.navigationBars());
                navigationBarHeight = systemInsets.bottom;
                isGetNavigationBarHeight = true;
                return insets;
            });
        }

        txtTitle = findViewById("tgs_aics_title");

        imgTips = findViewById("tgs_aics_right_icon");

        loadingLayout = findViewById("tgs_aics_loading_layout");
        loadErrorLayout = findViewById("tgs_aics_load_error_layout");
        retryView = findViewById("tgs_aics_load_error_retry_btn");

        // Loading is shown before initView so a subclass starts in that state and hides it when
        // its data arrives.
        showLoading();

        initView();

        Intent intent = getIntent();
        String data = null;
        // The value is trimmed and blank values are ignored. "true" in any case passes true and
        // any other text passes false, so " TRUE " gives true. The extra is removed first so a
        // later read of the same intent does not start diagnosis again.
        if (intent != null && intent.hasExtra(LABEL_START_DIAGNOSE)) {
            data = intent.getStringExtra(LABEL_START_DIAGNOSE);
        }
        String diagnoseType = data == null ? null : data.trim();
        if (diagnoseType != null && diagnoseType.length() > 0) {
            intent.removeExtra(LABEL_START_DIAGNOSE);
            AICSDiagnoseManager.startDiagnose(this, diagnoseType.equalsIgnoreCase("true"));
        }
    }

    /**
     * Looks up the Window styleable array and the static ActivityInfo.isTranslucentOrFloating by
     * reflection and applies them to this theme's attributes. Any failure is logged and yields
     * false, so onCreate still requests an orientation.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating",
                    TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, (Object[]) new TypedArray[]{obtainStyledAttributes((int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null))});
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    protected abstract String getViewName();

    /**
     * Runs once, at the end of the normal onCreate path, after the shared views are found and
     * loading is shown.
     */
    protected abstract void initView();

    /**
     * An empty hook that takes a View so it can act as a click handler. Subclasses override it to
     * retry loading.
     */
    public void reloadData(View view) {
    }

    /**
     * Goes through onBackPressed so subclass cleanup there also runs for the title-bar back
     * button.
     */
    public void backFinish(View view) {
        onBackPressed();
    }

    public void setTitle(String title) {
        if (txtTitle != null) {
            txtTitle.setText(title);
        }
    }

    public void setAppNameTitle() {
        if (txtTitle != null) {
            // The server-provided game name wins, and the app's own name is used when that is null
            // or empty.
            String appName = !TextUtils.isEmpty(ConstantUtil.gameNameFromServer) ? ConstantUtil.gameNameFromServer : Utils.getAppName(this);
            txtTitle.setText(appName);
        }
    }

    public void showTipsIcon(View.OnClickListener listener) {
        if (imgTips != null) {
            imgTips.setVisibility(View.VISIBLE);
            imgTips.setOnClickListener(listener);
        }
    }

    public int getLayoutId(String name) {
        return ResourceUtil.getLayout(this, name);
    }

    /**
     * This is final so that subclasses cannot change how the shared lookups in onCreate resolve
     * names.
     */
    public final <T extends View> T findViewById(String id) {
        return findViewById(ResourceUtil.getId(this, id));
    }

    public int getId(String id) {
        return ResourceUtil.getId(this, id);
    }

    public String getString(String strId) {
        return ResourceUtil.getString(this, strId);
    }

    /**
     * The error layout is hidden only when a loading layout exists, which keeps the two states
     * exclusive.
     */
    public void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            hideLoadErrorLayout();
        }
    }

    public void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public void showLoadErrorLayout(boolean showRetryView) {
        if (this.loadErrorLayout != null) {
            hideLoading();
            this.loadErrorLayout.setVisibility(View.VISIBLE);
            // The retry button is only ever hidden here. Passing true leaves it as it was, so once
            // hidden it stays hidden.
            if (!showRetryView) {
                retryView.setVisibility(View.GONE);
            }
        }
    }

    public void hideLoadErrorLayout() {
        if (this.loadErrorLayout != null) {
            this.loadErrorLayout.setVisibility(View.GONE);
        }
    }

    public void addSystemUiVisibilityChangeListener(final ViewGroup rootView) {
        if (ConstantUtil.isLandscape) {
            // Each system UI change re-applies the safe area, passing true while the
            // HIDE_NAVIGATION bit is clear, that is, while the navigation bar shows.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    visibility -> CommonUtil.setSafeAreaWithNavigationBar(rootView, ConstantUtil.isLandscape, (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0));
        }
    }

    /**
     * Blurs a copy of the bitmap and leaves the source untouched. The intrinsic accepts radii in
     * (0, 25]. On any failure, such as a radius outside that range, the error is logged and the
     * unblurred copy is returned.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, float radius) {
        Bitmap bmp = Bitmap.createBitmap(bitmap);
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, bitmap);
            Allocation output = Allocation.createFromBitmap(rs, bmp);
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(radius);
            script.setInput(input);
            script.forEach(output);
            output.copyTo(bmp);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return bmp;
    }

    public void loadBackgroundImage(final ViewGroup viewGroup, boolean blur) {
        if (viewGroup == null) {
            return;
        }
        try {
            // The safe area is always applied, even when no custom background is set. It uses the
            // captured navigation-bar height when there is one, otherwise the view's current
            // bottom padding.
            int navigationBarHeight = viewGroup.getPaddingBottom();
            if (isGetNavigationBarHeight) {
                navigationBarHeight = BaseActivity.navigationBarHeight;
            }
            CommonUtil.setSafeArea(viewGroup, ConstantUtil.isLandscape, navigationBarHeight);
            if (ConstantUtil.customDefineParams == null || TextUtils.isEmpty(ConstantUtil.customDefineParams.getBackgroundPicUrl())) {
                return;
            }
            // Glide loads the image asynchronously under this activity's lifecycle. The callback
            // replaces the background only when lightening succeeds, and any exception thrown
            // while starting the load is swallowed.
            Glide.with(this).asBitmap().load(ConstantUtil.customDefineParams.getBackgroundPicUrl()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    Bitmap lightenedBitmap = addTranslucentToBitmap(resource);
                    if (lightenedBitmap != null) {
                        BitmapDrawable background = new BitmapDrawable(lightenedBitmap);
                        viewGroup.setBackground(background);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Draws the image, then fills the whole area with white at alpha 0x88 (136 of 255, about 53%),
     * which washes the image out. Returns null on failure so that the caller keeps the old
     * background.
     */
    private Bitmap addTranslucentToBitmap(Bitmap bitmap) {
        try {
            Bitmap combinedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(combinedBitmap);

            canvas.drawBitmap(bitmap, 0, 0, null);
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#88FFFFFF"));
            canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);

            return combinedBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * LIGHT_STATUS_BAR makes the status bar icons dark. The current flags are read and masked so
     * that all other visibility bits are kept.
     */
    protected void setDarkStatusIcon(boolean bDark) {
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            int vis = decorView.getSystemUiVisibility();
            if (bDark) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
        }
    }

    public void handleUrlAction(String targetUrl, String formMessageId, boolean alreadyCommitted) {
        String host = UrlParseUtil.getUrlHostAndPath(targetUrl);
        if (host.startsWith("aics://detail")) {
            Intent intent = new Intent(this, FAQDetailActivity.class);
            intent.putExtra("url", targetUrl);
            startActivity(intent);
        } else if (host.startsWith("aics://list")) {
            Intent intent = new Intent(this, FAQListActivity.class);
            intent.putExtra("url", targetUrl);
            startActivity(intent);
        } else if (host.startsWith("aics://form")) {
            Intent intent = new Intent(this, FormCreateActivity.class);
            intent.putExtra("url", targetUrl);
            if (!TextUtils.isEmpty(formMessageId)) {
                intent.putExtra("message_id_with_form", formMessageId);
            }
            intent.putExtra("form_is_committed", alreadyCommitted);
            startActivity(intent);
        } else if (host.startsWith("aics://recharge_record_query")) {
            Intent intent = new Intent(this, RechargeRecordActivity.class);
            intent.putExtra("url", targetUrl);
            startActivity(intent);
        } else {
            Utils.openBrowser(this, targetUrl);
        }
    }

    /**
     * This helper and the two below return an empty string when the URL has no parameters or lacks
     * the key.
     */
    public String getUrlParamId(String url) {
        Map<String, String> params = UrlParseUtil.getUrlParams(url);
        if (params != null && params.containsKey("id")) {
            return params.get("id");
        }
        return "";
    }

    public String getUrlParamLanguage(String url) {
        Map<String, String> params = UrlParseUtil.getUrlParams(url);
        String language = "";
        if (params != null && params.containsKey("language")) {
            language = params.get("language");
        }
        // Unlike the other helpers, an absent or empty language falls back to the game language,
        // so "?language=" yields gameLanguage.
        if (TextUtils.isEmpty(language)) {
            language = ConstantUtil.InitParams.gameLanguage;
        }
        return language;
    }

    public String getUrlParamFormShowId(String url) {
        Map<String, String> params = UrlParseUtil.getUrlParams(url);
        if (params != null && params.containsKey("formShowId")) {
            return params.get("formShowId");
        }
        return "";
    }

    public String getUrlParamProvider(String url) {
        Map<String, String> params = UrlParseUtil.getUrlParams(url);
        if (params != null && params.containsKey("provider")) {
            return params.get("provider");
        }
        return "";
    }

    public boolean isWebSocketConnected() {
        return ConstantUtil.webSocketService != null && ConstantUtil.webSocketService.client.isOpen();
    }

    /**
     * A type with no case here maps to an empty string, and a null argument throws
     * NullPointerException at the switch.
     */
    public String convert2FormItemType(FieldType fieldType) {
        switch (fieldType) {
            case FieldTypeText:
                return "text";
            case FieldTypeTextarea:
                return "textarea";
            case FieldTypeInput:
                return "input";
            case FieldTypeNumberInput:
                return "number_input";
            case FieldTypeSelect:
                return "select";
            case FieldTypeMultipleSelect:
                return "multiple_select";
            case FieldTypeDate:
                return "date";
            case FieldTypeDateRange:
                return "date_range";
            case FieldTypePicture:
                return "picture";
            case FieldTypeVideo:
                return "video";
            case FieldTypeUpload:
                return "upload";
            default:
                return "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ConstantUtil.webSocketService != null) {
            ConstantUtil.webSocketService.onResumeReconnect();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The game locale is re-applied before the superclass handles the change, so that a
        // configuration change does not leave resources in the system language.
        languageSetting(ConstantUtil.InitParams.gameLanguage);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Changes this activity's Resources configuration in place. Later lookups, including the
     * name-based getString, then resolve in that language.
     */
    private void languageSetting(String language) {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        Configuration config = this.getResources().getConfiguration();
        config.locale = LanguageUtil.switch2SystemLanguage(language);
        this.getResources().updateConfiguration(config, dm);
    }
}
