/*
 * Plain holder of a year, month and day, made only through the two factories; nothing checks the
 * values.
 */
package com.renrovan.aics.thirdtool.datapicker.entity;

import java.util.Calendar;

/** A calendar date; month 1-12. */
public class DateEntity {
    private int year;
    private int month;
    private int day;

    /**
     * Values are stored as given, so target(0, 13, 40) is accepted.
     */
    public static DateEntity target(int year, int month, int day) {
        DateEntity entity = new DateEntity();
        entity.year = year;
        entity.month = month;
        entity.day = day;
        return entity;
    }

    public static DateEntity today() {
        Calendar calendar = Calendar.getInstance();
        // Calendar counts months from 0, so 1 is added to keep the 1-12 rule; the date is read in
        // the device's default time zone.
        return target(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
