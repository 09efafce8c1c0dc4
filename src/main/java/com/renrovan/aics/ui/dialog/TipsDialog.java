package com.renrovan.aics.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renrovan.aics.utils.ResourceUtil;

/** A centred notice with a title, a text and up to two buttons (a button without a label stays hidden). */
public class TipsDialog extends Dialog {
    private final TextView title;
    private final TextView content;
    private final TextView leftButton;
    private final TextView rightButton;

    public TipsDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayout(context, "tgs_aics_layout_tips_dialog"));
        setCancelable(false);
        title = findViewById(ResourceUtil.getId(context, "tgs_aics_tips_dialog_title"));
        content = findViewById(ResourceUtil.getId(context, "tgs_aics_tips_dialog_content"));
        leftButton = findViewById(ResourceUtil.getId(context, "tgs_aics_tips_dialog_left_btn"));
        rightButton = findViewById(ResourceUtil.getId(context, "tgs_aics_tips_dialog_right_btn"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public void setTitle(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    /** A Gravity value for the text. */
    public void setContentAlign(int gravity) {
        content.setGravity(gravity);
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        leftButton.setText(text);
        leftButton.setOnClickListener(listener);
        leftButton.setVisibility(View.VISIBLE);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        rightButton.setText(text);
        rightButton.setOnClickListener(listener);
        rightButton.setVisibility(View.VISIBLE);
    }
}
