package com.renrovan.aics.thirdtool.datapicker.widget;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.renrovan.aics.thirdtool.datapicker.entity.DateEntity;
import com.renrovan.aics.thirdtool.datapicker.impl.UnitDateFormatter;

import java.util.Calendar;

/** Year, month and day wheels inside a range; the month and day wheels follow the year and month picked. */
public class DateWheelLayout extends BaseWheelLayout {
    /** Date modes: year, month and day; year and month. */
    public static final int YEAR_MONTH_DAY = 0;
    /**
     * Only setDateMode reads these modes.
     */
    public static final int YEAR_MONTH = 1;

    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    /**
     * The default range runs from 1970-01-01 to 2100-12-31.
     */
    private DateEntity start = DateEntity.target(1970, 1, 1);
    private DateEntity end = DateEntity.target(2100, 12, 31);
    private boolean resetWhenLinkage = true;
    /** Told after any date wheel changed (the date-time layout resets its time wheels). */
    Runnable onDateChanged;

    public DateWheelLayout(Context context) {
        super(context);
        yearWheel = addWheel();
        monthWheel = addWheel();
        dayWheel = addWheel();
        NumberPicker.OnValueChangeListener linkage = (picker, oldValue, newValue) -> {
            // A changed day moves nothing; a changed year or month refits the wheels after it.
            if (picker != dayWheel) {
                link(picker);
            }
            if (onDateChanged != null) {
                onDateChanged.run();
            }
        };
        for (NumberPicker wheel : wheels) {
            wheel.setOnValueChangedListener(linkage);
        }
        // Starts on today, clamped into the default range.
        setRange(start, end, DateEntity.today());
    }

    public void setDateMode(int mode) {
        // The hidden day wheel keeps its value, and onOk still reads it.
        dayWheel.setVisibility(mode == YEAR_MONTH ? View.GONE : View.VISIBLE);
    }

    public void setDateFormatter(UnitDateFormatter formatter) {
        // Formatters change only the shown text; the values stay plain numbers.
        yearWheel.setFormatter(formatter::formatYear);
        monthWheel.setFormatter(formatter::formatMonth);
        dayWheel.setFormatter(formatter::formatDay);
    }

    /** The first and last date that can be picked, and the one shown first (kept inside the range). */
    public void setRange(DateEntity start, DateEntity end, DateEntity selected) {
        this.start = start;
        this.end = end;
        yearWheel.setMinValue(start.getYear());
        yearWheel.setMaxValue(end.getYear());
        // NumberPicker clamps the value into its bounds, so a year outside the range becomes the
        // nearer end.
        yearWheel.setValue(selected.getYear());
        // The order matters: the month bounds depend on the year, and the day bounds on both.
        fitMonths(selected.getMonth());
        fitDays(selected.getDay());
    }

    /** True: a changed year or month puts the wheels after it back to their first value; false: they keep theirs. */
    public void setResetWhenLinkage(boolean reset) {
        resetWhenLinkage = reset;
    }

    private void link(NumberPicker changed) {
        if (changed == yearWheel) {
            // With a start of 2020-03, moving to 2020 with reset asks for month 1 and gets 3.
            fitMonths(resetWhenLinkage ? 1 : monthWheel.getValue());
        }
        // The day is always refitted, since the month length and the range ends can change.
        fitDays(resetWhenLinkage ? 1 : dayWheel.getValue());
    }

    private void fitMonths(int wanted) {
        int year = yearWheel.getValue();
        // Only the first and last years are limited: a start of 2020-03 allows months 3 to 12 in
        // 2020.
        int min = year == start.getYear() ? start.getMonth() : 1;
        int max = year == end.getYear() ? end.getMonth() : 12;
        set(monthWheel, min, max, wanted);
    }

    private void fitDays(int wanted) {
        int year = yearWheel.getValue();
        int month = monthWheel.getValue();
        Calendar calendar = Calendar.getInstance();
        // clear() drops the time fields, and day 1 keeps a 31st from rolling into the next month.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int min = year == start.getYear() && month == start.getMonth() ? start.getDay() : 1;
        // February 2024 gives 29 days and February 2023 gives 28.
        int max = year == end.getYear() && month == end.getMonth() ? end.getDay() : calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        set(dayWheel, min, max, wanted);
    }

    private static void set(NumberPicker wheel, int min, int max, int wanted) {
        // The platform wheel needs the old value inside the new bounds while they change.
        wheel.setMinValue(Math.min(min, wheel.getMinValue()));
        // Example: old bounds 3-12 and new 1-2 become 1-12 first, then 1-2.
        wheel.setMaxValue(Math.max(max, wheel.getMaxValue()));
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        // The wanted value is clamped: 31 in a 30-day month gives 30.
        wheel.setValue(Math.max(min, Math.min(max, wanted)));
    }

    public int getSelectedYear() {
        return yearWheel.getValue();
    }

    public int getSelectedMonth() {
        return monthWheel.getValue();
    }

    public int getSelectedDay() {
        return dayWheel.getValue();
    }
}
