/*
 * Builds a Dialog whose content is a white column: a bar holding cancel, the title and OK, then
 * the wheels view given by the subclass. The window is pinned to the bottom at full width. Cancel
 * only dismisses, while OK dismisses and then calls the subclass's onOk to hand the picked value
 * on.
 */
package com.renrovan.aics.thirdtool.datapicker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.Utils;

/** A bottom sheet with cancel, a title and OK above the wheels; OK hands the picked value on. */
abstract class WheelPickerDialog extends Dialog {
    private final TextView titleView;

    WheelPickerDialog(Activity activity, View wheels) {
        // The theme is looked up by resource name at run time.
        super(activity, ResourceUtil.getStyle(activity, "BottomDialog"));
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(activity);
        int padding = Utils.dp(activity, 12);
        bar.setPadding(padding, padding, padding, padding);
        TextView cancel = button(activity, "tgs_aics_cancel", Color.parseColor("#FF505C66"));
        cancel.setOnClickListener(v -> dismiss());
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor("#FF222222"));
        TextView ok = button(activity, "tgs_aics_confirm", Color.parseColor("#FF038CF4"));
        ok.setOnClickListener(v -> {
            // dismiss runs first, so onOk and any listener it calls run with the sheet already
            // closing.
            dismiss();
            onOk();
        });
        bar.addView(cancel);
        // Width 0 with weight 1 makes the title take all the space left between the two buttons,
        // which pushes OK to the right edge.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);
        root.addView(bar);
        root.addView(wheels);
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
        // Full screen width and the height of the content, set on the dialog's own window after
        // its content is in place.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView button(Activity activity, String text, int color) {
        TextView button = new TextView(activity);
        // The label is a string resource looked up by name.
        button.setText(ResourceUtil.getString(activity, text));
        button.setTextColor(color);
        return button;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Called on each OK press, after dismiss; subclasses read their wheels here.
     */
    protected abstract void onOk();
}
