/*
 * Builds a date-and-time picker: a DateWheelLayout given three weight shares of the row, followed
 * by an hour wheel (0–23) and minute and second wheels (0–59), with the date layout's wheels also
 * copied into this layout's wheel list. When the date layout reports a change, the time wheels go
 * back to 00:00:00 unless setResetWhenLinkage turned that off. setRange hands the dates to the
 * date layout and then sets the time wheels from the selected entity, and the getters read the
 * wheel values back. setTimeMode only shows or hides the second wheel, so its value is still set
 * and read while hidden.
 */
package com.renrovan.aics.thirdtool.datapicker.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.renrovan.aics.thirdtool.datapicker.entity.DatimeEntity;
import com.renrovan.aics.thirdtool.datapicker.impl.UnitDateFormatter;
import com.renrovan.aics.thirdtool.datapicker.impl.UnitTimeFormatter;

/** The date wheels followed by hour, minute and (in mode 1) second wheels over the whole day. */
public class DatimeWheelLayout extends BaseWheelLayout {
    /** Time modes: 24-hour clock without seconds; with seconds. */
    public static final int HOUR_24_NO_SECOND = 0;
    public static final int HOUR_24_HAS_SECOND = 1;

    private final DateWheelLayout dateWheelLayout;
    private final NumberPicker hourWheel;
    private final NumberPicker minuteWheel;
    private final NumberPicker secondWheel;
    /**
     * Read by the date-change callback; it starts true, so changing the date zeroes the time until
     * setResetWhenLinkage says otherwise.
     */
    private boolean resetTimeWhenLinkage = true;

    public DatimeWheelLayout(Context context) {
        super(context);
        dateWheelLayout = new DateWheelLayout(context);
        // Width 0 with weight 3 makes the date part's width come from its weight share of the row
        // rather than from its content.
        addView(dateWheelLayout, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        // The date wheels are added to the list before any time wheel exists, so code going over
        // the list sees them as well as the hour, minute and second wheels.
        wheels.addAll(dateWheelLayout.wheels);
        hourWheel = addWheel();
        minuteWheel = addWheel();
        secondWheel = addWheel();
        // Only the maximums are set, so every time wheel runs from NumberPicker's default minimum
        // of 0.
        hourWheel.setMaxValue(23);
        minuteWheel.setMaxValue(59);
        secondWheel.setMaxValue(59);
        // Hooked up last because the callback touches all three time wheels, which must already
        // exist.
        dateWheelLayout.onDateChanged = () -> {
            if (resetTimeWhenLinkage) {
                hourWheel.setValue(0);
                minuteWheel.setValue(0);
                secondWheel.setValue(0);
            }
        };
    }

    public void setDateMode(int mode) {
        dateWheelLayout.setDateMode(mode);
    }

    public void setTimeMode(int mode) {
        // GONE frees the wheel's space, unlike INVISIBLE; any mode other than 1 hides it.
        secondWheel.setVisibility(mode == HOUR_24_HAS_SECOND ? View.VISIBLE : View.GONE);
    }

    public void setDateFormatter(UnitDateFormatter formatter) {
        dateWheelLayout.setDateFormatter(formatter);
    }

    public void setTimeFormatter(UnitTimeFormatter formatter) {
        // Method references turn each unit method of the formatter into a NumberPicker.Formatter
        // for its own wheel.
        hourWheel.setFormatter(formatter::formatHour);
        minuteWheel.setFormatter(formatter::formatMinute);
        secondWheel.setFormatter(formatter::formatSecond);
    }

    /** The dates bound the date wheels; the time shown first is the selected one's. */
    public void setRange(DatimeEntity start, DatimeEntity end, DatimeEntity selected) {
        // The dates are set before the time wheels, so if setting them fires onDateChanged and
        // zeroes the time, the selected time is still what ends up shown.
        dateWheelLayout.setRange(start.getDate(), end.getDate(), selected.getDate());
        hourWheel.setValue(selected.getHour());
        minuteWheel.setValue(selected.getMinute());
        secondWheel.setValue(selected.getSecond());
    }

    public void setResetWhenLinkage(boolean dateReset, boolean timeReset) {
        // The date flag goes to the date layout, while the time flag stays here for the
        // onDateChanged callback.
        dateWheelLayout.setResetWhenLinkage(dateReset);
        resetTimeWhenLinkage = timeReset;
    }

    public DateWheelLayout getDateWheelLayout() {
        return dateWheelLayout;
    }

    public int getSelectedHour() {
        return hourWheel.getValue();
    }

    public int getSelectedMinute() {
        return minuteWheel.getValue();
    }

    /**
     * Returns the wheel's value even in mode 0, when the wheel is hidden.
     */
    public int getSelectedSecond() {
        return secondWheel.getValue();
    }
}
