/*
 * Second consent dialog whose three switches let the user choose optional consents on top of ad
 * storage. The constructor inflates the layout, scales it to the screen and lightly dims what is
 * behind it. It wires Save and Reject, which both dismiss the dialog and report a comma-separated
 * list through the callback that TgsADPermissionsManager keeps in a static field. Back press and
 * outside taps are disabled, so only these buttons close the dialog.
 */
package com.renrovan.sdk.ad.permissions;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.renrovan.sdk.android.R;

public class TgsADPermissionsManageView extends Dialog {
    private TgsADPermissionsManageView instance;
    public TgsADPermissionsManageView( final Context context, int theme) {
        super(context, theme);
        instance = this;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.tgs_ad_permissions_manage_dialog);

        // Must run after setContentView because it looks up views in the inflated layout.
        adjustViewHeight(context);

        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawableResource(R.drawable.tgs_ad_permissions_view_bg);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the content behind the dialog only slightly.
        lp.dimAmount = 0.1f;
        getWindow().setAttributes(lp);

        Button buttonSave = findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();

                // Without a stored callback the choice is dropped without any report.
                if (TgsADPermissionsManager.adPermissionsInterface != null){
                    // ad_storage is always included, and each checked switch appends its name in a
                    // fixed order. For example, analytics and personalization on gives
                    // ad_storage,analytics_storage,ad_personalization_signals.
                    String androidADState = "ad_storage";
                    Switch AnalyticsStorageSwitch = findViewById(R.id.AnalyticsStorageSwitch);
                    Switch ADUserDataSwitch = findViewById(R.id.ADUserDataSwitch);
                    Switch ADPersonalizationSwitch = findViewById(R.id.ADPersonalizationSwitch);
                    if (AnalyticsStorageSwitch.isChecked()) {
                        androidADState = androidADState + ",analytics_storage";
                    }
                    if (ADUserDataSwitch.isChecked()) {
                        androidADState = androidADState + ",ad_user_data";
                    }
                    if (ADPersonalizationSwitch.isChecked()) {
                        androidADState = androidADState + ",ad_personalization_signals";
                    }

                    TgsADPermissionsManager.adPermissionsInterface.adPermissionsCallback(androidADState);
                }
            }
        });

        Button buttonReject = findViewById(R.id.buttonReject);
        buttonReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();

                if (TgsADPermissionsManager.adPermissionsInterface != null){
                    // Reject grants only the always-included ad_storage entry.
                    TgsADPermissionsManager.adPermissionsInterface.adPermissionsCallback("ad_storage");
                }
            }
        });
    }

    /**
     * The rate is the usable screen height in dp divided by a 400 dp design height. When the
     * screen is shorter than that design, text, margins, rows and buttons are all scaled by the
     * rate. Example: 720 px high at density 2 is 360 dp; minus 30 gives 330, so the rate is 0.825
     * and the title becomes 16.5 sp.
     */
    private float adjustViewHeight(Context context){
        float rate;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int designViewHeight = 400;
        float minusSize = 30.0f;
        float density = displayMetrics.density;
        float screenHeightPixels = displayMetrics.heightPixels / density;
        screenHeightPixels -= minusSize;
        rate = screenHeightPixels / designViewHeight;

        int configOrientation = context.getResources().getConfiguration().orientation;
        int minusWidth = 15;
        // In portrait the dialog width becomes the screen width minus 15 dp on each side. For
        // example, 1080 px at density 3 gives 1080 - 90 = 990 px; landscape keeps the layout's
        // width.
        if (configOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            LinearLayout linearLayout = findViewById(R.id.ad_manage_dialog);
            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();

            int widthPixels = displayMetrics.widthPixels;
            density = displayMetrics.density;
            widthPixels -= (int) (minusWidth * density * 2);
            layoutParams1.width = widthPixels;

            linearLayout.setLayoutParams(layoutParams1);
        }

        // At a rate of 1 or above the layout's own sizes are kept.
        if (rate < 1.0f)
        {
            float textSize = 20.0f * rate;
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, displayMetrics);

            float linePadding = 15.0f * rate;
            // Used as the top margin for the detail text, the divider and both buttons, e.g. 15 *
            // 0.825 ≈ 12.4 dp.
            int topMarginPx = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, linePadding, displayMetrics));

            TextView textView = findViewById(R.id.ad_manage_title_text_view);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);

            float detailTextSize = 13.0f * rate;
            textView = findViewById(R.id.ad_manage_ad_storage_text_view);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, detailTextSize);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.topMargin = topMarginPx;
            textView.setLayoutParams(layoutParams);

            View lineView = findViewById(R.id.ad_manage_line_view);
            layoutParams = (LinearLayout.LayoutParams) lineView.getLayoutParams();
            layoutParams.topMargin = topMarginPx;
            lineView.setLayoutParams(layoutParams);

            LinearLayout linearLayout = findViewById(R.id.ad_manage_analytics_storage_view);
            layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            // All three switch rows get the same height, 50 dp scaled by the rate and converted to
            // pixels with the density.
            int rowHeight = (int)(50.0f * rate * density);
            layoutParams.height = rowHeight;
            linearLayout.setLayoutParams(layoutParams);

            linearLayout = findViewById(R.id.ad_manage_user_data_view);
            layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            layoutParams.height = rowHeight;
            linearLayout.setLayoutParams(layoutParams);

            linearLayout = findViewById(R.id.ad_manage_personalization_view);
            layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            layoutParams.height = rowHeight;
            linearLayout.setLayoutParams(layoutParams);

            // Both buttons get 42 dp scaled by the rate, truncated to whole pixels.
            float buttonHeight = 42.0f * rate * density;
            Button button = findViewById(R.id.buttonSave);
            layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            layoutParams.topMargin = topMarginPx;
            layoutParams.height = (int)buttonHeight;
            button.setLayoutParams(layoutParams);

            button = findViewById(R.id.buttonReject);
            layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            layoutParams.topMargin = topMarginPx;
            layoutParams.height = (int)buttonHeight;
            button.setLayoutParams(layoutParams);

            // Screen height minus 30 dp, converted back to pixels.
            return screenHeightPixels * density;
        }
        else
        {
            // The unscaled 400 dp design height in pixels.
            return designViewHeight * density;
        }
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }
}
