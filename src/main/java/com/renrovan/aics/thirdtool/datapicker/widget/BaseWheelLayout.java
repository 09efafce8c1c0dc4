package com.renrovan.aics.thirdtool.datapicker.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/** A row of the platform's number wheels with the look the screens set: text, selection divider and curtain. */
public class BaseWheelLayout extends LinearLayout {
    /**
     * The setters below act only on wheels already added, so call them after the subclass has
     * built its wheels.
     */
    protected final List<NumberPicker> wheels = new ArrayList<>();
    private boolean curtainEnabled;
    private int curtainColor;
    private boolean indicatorEnabled = true;
    /**
     * -1: keep the wheel's own divider height.
     */
    private float indicatorSize = -1;

    public BaseWheelLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(getContext());
        // Blocks focus on the wheel's inner edit field, so a tap does not open the keyboard.
        wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Scrolling stops at the range ends instead of jumping from the maximum back to the
        // minimum.
        wheel.setWrapSelectorWheel(false);
        // Width 0 with weight 1: the wheels share the row equally.
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        wheels.add(wheel);
        return wheel;
    }

    public void setCurtainEnabled(boolean enabled) {
        curtainEnabled = enabled;
        applyCurtain();
    }

    /** The band behind the wheels, a light tint of this colour. */
    public void setCurtainColor(int color) {
        curtainColor = color;
        applyCurtain();
    }

    private void applyCurtain() {
        // Alpha 0x22, about 13% of the colour: blue gives 0x220000FF.
        setBackgroundColor(curtainEnabled ? Color.argb(0x22, Color.red(curtainColor), Color.green(curtainColor), Color.blue(curtainColor)) : Color.TRANSPARENT);
    }

    public void setIndicatorEnabled(boolean enabled) {
        indicatorEnabled = enabled;
        applyIndicator();
    }

    /** See setSelectedTextColor. */
    public void setIndicatorColor(int color) {
    }

    public void setIndicatorSize(float size) {
        indicatorSize = size;
        applyIndicator();
    }

    private void applyIndicator() {
        for (NumberPicker wheel : wheels) {
            // Disabled beats any size; enabling again restores a height only if a size was set.
            if (!indicatorEnabled) {
                wheel.setSelectionDividerHeight(0);
            } else if (indicatorSize >= 0) {
                // Cut to whole pixels: 2.7 becomes 2.
                wheel.setSelectionDividerHeight((int) indicatorSize);
            }
        }
    }

    public void setTextColor(int color) {
        for (NumberPicker wheel : wheels) {
            // NumberPicker.setTextColor exists from API 29 on.
            wheel.setTextColor(color);
        }
    }

    public void setTextSize(float size) {
        for (NumberPicker wheel : wheels) {
            // Size in pixels; NumberPicker.setTextSize exists from API 29 on.
            wheel.setTextSize(size);
        }
    }

    /** The platform wheel draws the selected value in the text colour and its divider in the theme's colour. */
    public void setSelectedTextColor(int color) {
    }
}
