/*
 * Bottom sheet that places a DatimeWheelLayout under the shared bar and, on OK, passes the date
 * from its inner date layout together with its hour, minute and second to the listener.
 */
package com.renrovan.aics.thirdtool.datapicker;

import android.app.Activity;

import com.renrovan.aics.thirdtool.datapicker.widget.DateWheelLayout;
import com.renrovan.aics.thirdtool.datapicker.widget.DatimeWheelLayout;

/** A bottom sheet to pick a date and a time of day on wheels. */
public class DatimePicker extends WheelPickerDialog {
    private final DatimeWheelLayout wheelLayout;
    private OnDatimePickedListener onDatimePickedListener;

    public DatimePicker(Activity activity) {
        this(activity, new DatimeWheelLayout(activity));
    }

    /**
     * Taking the layout as a parameter lets one instance go both to super and into the field,
     * which cannot be set before super runs.
     */
    private DatimePicker(Activity activity, DatimeWheelLayout wheelLayout) {
        super(activity, wheelLayout);
        this.wheelLayout = wheelLayout;
    }

    public DatimeWheelLayout getWheelLayout() {
        return wheelLayout;
    }

    public void setOnDatimePickedListener(OnDatimePickedListener listener) {
        onDatimePickedListener = listener;
    }

    @Override
    protected void onOk() {
        if (onDatimePickedListener != null) {
            // Year, month and day come from the inner date layout, with months counted 1-12; the
            // time fields come from the outer layout.
            DateWheelLayout date = wheelLayout.getDateWheelLayout();
            onDatimePickedListener.onDatimePicked(date.getSelectedYear(), date.getSelectedMonth(), date.getSelectedDay(),
                    wheelLayout.getSelectedHour(), wheelLayout.getSelectedMinute(), wheelLayout.getSelectedSecond());
        }
    }

    public interface OnDatimePickedListener {
        /**
         * Called once per OK press, after the dialog is dismissed; cancel calls nothing.
         */
        void onDatimePicked(int year, int month, int day, int hour, int minute, int second);
    }
}
