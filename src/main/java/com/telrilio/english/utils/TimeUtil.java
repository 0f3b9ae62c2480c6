/*
 * Turns durations and clock time into display values: Chinese day/hour/minute/second text, a
 * TimeEntity holding a unit code and a rounded-up count, an hour/minute DateEntity, zero-padded
 * "mm:ss" strings, and the local midnight of today. Every method is static and keeps no state.
 * Only getTodayMillis reads the current clock and the default time zone, and SystemProfileUtils
 * uses its result as a per-day preference key.
 */
package com.telrilio.english.utils;

import com.telrilio.english.module.study.bean.TimeEntity;

import java.util.Calendar;

/**
 * 时间工具类
 */

public class TimeUtil {
    /**
     * format time
     *
     * @param millisecond
     * @return
     */
    public static String formatTime(final long millisecond) {
        // 天
        long day = millisecond / (1000 * 60 * 60 * 24);
        // 小时
        long hour = (millisecond % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        // 分钟
        long minute = (millisecond % (1000 * 60 * 60)) / (1000 * 60);
        // 秒
        long second = (millisecond % (1000 * 60)) / (1000);

        // Only non-zero units are appended: 3,661,000 ms gives "1小时1分钟1秒", 86,400,000 ms gives
        // "1天", and anything under one second gives an empty string.
        StringBuilder sb = new StringBuilder();
        if (day > 0) {
            sb.append(day);
            sb.append("天");
        }
        if (hour > 0) {
            sb.append(hour);
            sb.append("小时");
        }
        if (minute > 0) {
            sb.append(minute);
            sb.append("分钟");
        }
        if (second > 0) {
            sb.append(second);
            sb.append("秒");
        }

        return sb.toString();
    }

    /**
     * 时间差
     */
    public static TimeEntity getTimeDistance(long distance) {
        // Results are unit code 1 with a day count, 2 with an hour count, or 3 with 0 when
        // distance is zero or negative.
        if (distance > 0) {
            long dm = 1000 * 60 * 60 * 24;
            long dayCount = distance / dm;
            distance = distance % dm;
            if (dayCount > 0) {
                if (distance > 0) {
                    // Partial days round up: 90,000,000 ms is one day plus 3,600,000 ms, which
                    // gives 2 days.
                    dayCount++;//有余数，增加一天
                }
                return new TimeEntity(1, dayCount);
            } else {
                dm = 1000 * 60 * 60;
                long hour = distance / dm;
                distance = distance % dm;
                if (distance > 0) {
                    // Partial hours also round up: 5,400,000 ms (1.5 h) gives 2 and 1 ms gives 1.
                    hour++;
                }
                // Only reachable when the remainder is more than 23 hours, because the ceiling
                // then produces 24; that case is reported as 1 day with code 1.
                if (hour >= 24) {//超过24小时，转换为1天
                    return new TimeEntity(1, 1);
                }
                return new TimeEntity(2, hour);
            }
        }

        return new TimeEntity(3, 0);
    }

    /**
     * get dateEntity
     */
    public static DateEntity getDateEntity(long second) {
        // The input is in seconds and leftover seconds are dropped: 3,725 s becomes 62 minutes,
        // which gives hour 1 and minute 2.
        long minute = second / 60;
        long shi = minute / 60;
        minute = minute % 60;
        return new DateEntity((int) shi, (int) minute);
    }

    /**
     * parser to format string
     */
    public static String getMinuteString(int minute) {
        if (minute < 10) {
            // Pads single digits to two characters, for example 5 becomes "05".
            return "0" + minute;
        } else {
            return String.valueOf(minute);
        }

    }

    /**
     * 毫秒转时间
     */
    public static String millisecondToTime(int millisecond) {
        // Widens the int to a long and defers to milliSecondToTime.
        return milliSecondToTime(millisecond);
    }

    public static String milliSecondToTime(long millis) {
        if (millis <= 0) {
            // Zero and negative durations both show as "00:00".
            return "00:00";
        } else {
            // Rounds up to whole seconds: 61,001 ms becomes 62 s and shows as "01:02". Minutes
            // never wrap into hours, so 3,600,000 ms shows as "60:00".
            int seconds = (int) Math.ceil(millis / 1000.0);
            int minute = seconds / 60;
            int second = seconds - (minute * 60);
            String ret;
            if (minute < 10) {
                ret = "0" + minute;
            } else {
                ret = "" + minute;
            }
            ret = ret + ":";
            if (second < 10) {
                ret = ret + "0" + second;
            } else {
                ret = ret + second;
            }
            return ret;
        }
    }

    public static long getTodayMillis() {
        // Uses the default time zone and clears the time-of-day fields, so every call on the same
        // local day returns the same midnight value.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
