package com.belsatra.weixiao.controller.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /** How many calendar days lie between the day of time (milliseconds) and today: 0 today, 1 yesterday. */
    public static int timeToNowDay(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        for (Calendar c : new Calendar[]{then, today}) {
            // Both times are moved to noon, so a daylight-saving hour cannot push the rounded
            // difference off by a day. Example: 23:59 yesterday against 00:01 today gives 1.
            c.set(Calendar.HOUR_OF_DAY, 12);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        // A time in the future gives a negative number.
        return (int) Math.round((today.getTimeInMillis() - then.getTimeInMillis()) / 86400000.0);
    }

    /** The date of time (milliseconds) as month and day, for example "03月07日". */
    public static String formatTimeWeather(long time) {
        // Uses the device's default time zone.
        return new SimpleDateFormat("MM月dd日").format(new Date(time));
    }
}
