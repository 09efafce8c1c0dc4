/*
 * First consent dialog offering accept all, reject, or a switch to the detailed manage dialog,
 * plus a description with a tappable privacy policy link. The constructor sizes the panel, sets
 * the background and a light dim, wires the three buttons and builds the linked text. Accept and
 * reject report through TgsADPermissionsManager's static callback. Manage hands off to
 * TgsADPermissionsManageView, which reports through the same field. Back press and outside taps
 * are disabled.
 */
package com.renrovan.sdk.ad.permissions;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrovan.sdk.android.R;

public class TgsADPermissionsView extends Dialog {
    private TgsADPermissionsView instance;
    public TgsADPermissionsView(final Context context, int theme) {
        super(context, theme);
        instance = this;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.tgs_ad_permissions_dialog);

        // Must follow setContentView since it edits the inflated panel's layout params.
        adjustSize(context);

        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawableResource(R.drawable.tgs_ad_permissions_view_bg);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount=0.1f;
        getWindow().setAttributes(lp);

        Button buttonAccept = findViewById(R.id.buttonAccept);

        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();

                if (TgsADPermissionsManager.adPermissionsInterface != null){
                    // Accept grants every consent, the same list the manage dialog sends with all
                    // switches checked.
                    String androidADState = "ad_storage,analytics_storage,ad_user_data,ad_personalization_signals";

                    TgsADPermissionsManager.adPermissionsInterface.adPermissionsCallback(androidADState);
                }
            }
        });

        Button buttonManage = findViewById(R.id.buttonManage);
        buttonManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No callback fires here; the manage dialog reports the final choice.
                instance.dismiss();

                TgsADPermissionsManageView manageView = new TgsADPermissionsManageView(context, R.style.NoTitleDialogTheme);
                manageView.show();
            }
        });

        Button buttonRejectFirst = findViewById(R.id.buttonRejectFirst);
        buttonRejectFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
                if (TgsADPermissionsManager.adPermissionsInterface != null){
                    // Grants only ad_storage, matching the manage dialog's Reject.
                    TgsADPermissionsManager.adPermissionsInterface.adPermissionsCallback("ad_storage");
                }
            }
        });

        String policy = context.getString(R.string.tgs_ad_permission_desc);
        String privacy = context.getString(R.string.tgs_ad_permission_privacy);

        // String.format puts the privacy label into the description, so the label's position in
        // the final text has to be searched for below.
        String policyString = String.format(policy,privacy);
        SpannableString spannableString = new SpannableString(policyString);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the page only when some installed activity can handle the view intent, so
                // with none the tap does nothing instead of throwing.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.studio.example/privacy_policy/"));
                if (intent.resolveActivity(context.getPackageManager()) != null){
                    context.startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Super applies the standard link styling such as the underline, and then the
                // color is overridden.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0967EA"));
            }
        };

        // indexOf takes the first occurrence of the label, and the span covers exactly that run of
        // text.
        int privacyIndex = policyString.indexOf(privacy);
        spannableString.setSpan(clickableSpan,privacyIndex,privacyIndex + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tv= (TextView)getWindow().findViewById(R.id.ad_permissions_des_text_view);
        tv.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * In portrait the panel width becomes the screen width minus 15 dp per side, e.g. 1080 px at
     * density 3 gives 990 px. In landscape it returns early and keeps the layout's width.
     */
    private void adjustSize(Context context){
        int configOrientation = context.getResources().getConfiguration().orientation;
        int minusWidth = 15;

        if (configOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        LinearLayout linearLayout = findViewById(R.id.ad_permissions_linearLayout);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();

        int widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        widthPixels -= (int)(minusWidth * density * 2);
        layoutParams.width = widthPixels;

        linearLayout.setLayoutParams(layoutParams);
    }
}
