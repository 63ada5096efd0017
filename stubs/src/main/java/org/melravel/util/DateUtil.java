/*
 * Stand-in for the utility class of the same name, which no registry serves.
 */
package org.melravel.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static int getDifferenceInSeconds(Date begin, Date end) {
        return (int) ((end.getTime() - begin.getTime()) / 1000);
    }

    public static int getDifferenceInMinutes(Date begin, Date end) {
        return (int) ((end.getTime() - begin.getTime()) / 60000);
    }

    /** The same day at 00:00:00.000. */
    public static Date setMinTimeOfDay(Date date) {
        return setTimeOfDay(date, 0, 0, 0, 0);
    }

    /** The same day at 23:59:59.999. */
    public static Date setMaxTimeOfDay(Date date) {
        return setTimeOfDay(date, 23, 59, 59, 999);
    }

    protected static Date setTimeOfDay(Date date, int hour, int minute, int second, int millisecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }
}
