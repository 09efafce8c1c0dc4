/*
 * Holds a DateEntity plus an hour, minute and second. Like DateEntity, it is built only through
 * factories and its values are never checked.
 */
package com.renrovan.aics.thirdtool.datapicker.entity;

import java.util.Calendar;

/** A date with a time of day. */
public class DatimeEntity {
    private DateEntity date;
    private int hour;
    private int minute;
    private int second;

    public static DatimeEntity target(int year, int month, int day, int hour, int minute, int second) {
        DatimeEntity entity = new DatimeEntity();
        // The date part goes through DateEntity, so months follow its 1-12 rule.
        entity.date = DateEntity.target(year, month, day);
        entity.hour = hour;
        entity.minute = minute;
        entity.second = second;
        return entity;
    }

    public static DatimeEntity now() {
        // One Calendar instance supplies all six fields, so they describe the same moment;
        // HOUR_OF_DAY gives 0-23, not a 12-hour clock.
        Calendar c = Calendar.getInstance();
        return target(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    public DateEntity getDate() {
        return date;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }
}
