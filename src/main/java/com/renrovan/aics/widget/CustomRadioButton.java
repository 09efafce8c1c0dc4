package com.renrovan.aics.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * A round number chip of a scale: a RadioButton whose text sits in the middle. The adapter gives
 * it its background and text colours.
 */
public class CustomRadioButton extends RadioButton {

    public CustomRadioButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Zero padding keeps the centred number in the middle of a small round chip.
        setPadding(0, 0, 0, 0);
    }
}
