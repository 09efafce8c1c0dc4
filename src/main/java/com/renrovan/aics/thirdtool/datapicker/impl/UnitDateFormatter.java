/*
 * Loads three format strings from the resources once and passes each wheel value through
 * String.format with the matching one.
 */
package com.renrovan.aics.thirdtool.datapicker.impl;

import android.content.Context;

import com.renrovan.aics.utils.ResourceUtil;

/** Shows the year, month and day wheels' values with the game language's units. */
public class UnitDateFormatter {
    private final String year;
    private final String month;
    private final String day;

    /**
     * Read once here, so a later language change is not picked up by this instance.
     */
    public UnitDateFormatter(Context context) {
        year = ResourceUtil.getString(context, "tgs_aics_picker_year");
        month = ResourceUtil.getString(context, "tgs_aics_picker_month");
        day = ResourceUtil.getString(context, "tgs_aics_picker_day");
    }

    public String formatYear(int value) {
        // The resource must hold a conversion that accepts an int, such as %d; one without any
        // shows the same text for every value.
        return String.format(year, value);
    }

    public String formatMonth(int value) {
        return String.format(month, value);
    }

    public String formatDay(int value) {
        return String.format(day, value);
    }
}
