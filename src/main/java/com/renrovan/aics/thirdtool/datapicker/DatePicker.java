/*
 * Bottom sheet that places a DateWheelLayout under the shared bar and, on OK, passes its selected
 * year, month and day to the listener.
 */
package com.renrovan.aics.thirdtool.datapicker;

import android.app.Activity;

import com.renrovan.aics.thirdtool.datapicker.widget.DateWheelLayout;

/** A bottom sheet to pick a date (or a year and month) on wheels. */
public class DatePicker extends WheelPickerDialog {
    private final DateWheelLayout wheelLayout;
    private OnDatePickedListener onDatePickedListener;

    public DatePicker(Activity activity) {
        this(activity, new DateWheelLayout(activity));
    }

    /**
     * Taking the layout as a parameter lets one instance go both to super and into the field,
     * which cannot be set before super runs.
     */
    private DatePicker(Activity activity, DateWheelLayout wheelLayout) {
        super(activity, wheelLayout);
        this.wheelLayout = wheelLayout;
    }

    public DateWheelLayout getWheelLayout() {
        return wheelLayout;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        onDatePickedListener = listener;
    }

    @Override
    protected void onOk() {
        if (onDatePickedListener != null) {
            // In YEAR_MONTH mode the day wheel is only hidden, so its value is still passed. With
            // no listener the choice is dropped, and the dialog has already closed.
            onDatePickedListener.onDatePicked(wheelLayout.getSelectedYear(), wheelLayout.getSelectedMonth(), wheelLayout.getSelectedDay());
        }
    }

    public interface OnDatePickedListener {
        /** month 1-12. */
        void onDatePicked(int year, int month, int day);
    }
}
