/*
 * Loads three format strings from the resources once and passes each time wheel value through
 * String.format with the matching one.
 */
package com.renrovan.aics.thirdtool.datapicker.impl;

import android.content.Context;

import com.renrovan.aics.utils.ResourceUtil;

/** Shows the hour, minute and second wheels' values with the game language's units. */
public class UnitTimeFormatter {
    private final String hour;
    private final String minute;
    private final String second;

    /**
     * Read once here, so a later language change is not picked up by this instance.
     */
    public UnitTimeFormatter(Context context) {
        hour = ResourceUtil.getString(context, "tgs_aics_picker_hour");
        minute = ResourceUtil.getString(context, "tgs_aics_picker_minute");
        second = ResourceUtil.getString(context, "tgs_aics_picker_second");
    }

    public String formatHour(int value) {
        // The resource must hold a conversion that accepts an int, such as %d; one without any
        // shows the same text for every value.
        return String.format(hour, value);
    }

    public String formatMinute(int value) {
        return String.format(minute, value);
    }

    public String formatSecond(int value) {
        return String.format(second, value);
    }
}
