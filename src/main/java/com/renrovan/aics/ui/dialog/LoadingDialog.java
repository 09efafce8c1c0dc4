package com.renrovan.aics.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.renrovan.aics.utils.ResourceUtil;

/** A spinner with a short text, shown while a call is running. */
public class LoadingDialog extends Dialog {
    private final TextView text;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayout(context, "tgs_aics_layout_loading_dialog"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        text = findViewById(ResourceUtil.getId(context, "tgs_aics_loading_dialog_text"));
    }

    public void setLoadingText(String loadingText) {
        text.setText(loadingText);
    }
}
