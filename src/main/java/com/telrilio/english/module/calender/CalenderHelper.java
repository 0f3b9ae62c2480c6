/*
 * Static helpers for month views: weekday tests and names, conversions between a Sunday-first 0 to
 * 6 weekday index and a 1-based one, and building a month's days keyed by grid cell.
 */
package com.telrilio.english.module.calender;

import android.util.SparseArray;

import com.jiongbull.jlog.JLog;
import com.melmemex.utils.DataFormatUtil;

import java.util.Calendar;

public class CalenderHelper {

  public static boolean isWeekDay(Calendar calendar, int i) {
    return calendar.get(Calendar.DAY_OF_WEEK) == i;
  }

  public static boolean isWorkDay(Calendar calendar) {
    return !isWeekDay(calendar, Calendar.SUNDAY) && !isWeekDay(calendar, Calendar.SATURDAY);
  }

  /**
   * 制作当前日历数据，键为该日在月视图中的格子位置
   */
  public static SparseArray<CalendarDay> makeCalenderData(CalendarDay calendarDay, CalendarDay lastCheckIn) {
    // Uses only the year and month of calendarDay; the day is reset to 1 so the first day's
    // weekday sets the grid offset.
    Calendar monthCalender = CalendarDay.toCalender(calendarDay);
    int year = calendarDay.getYear();
    int month = calendarDay.getMonth();
    monthCalender.set(Calendar.DAY_OF_MONTH, 1);
    JLog.e("makeCalenderData",DataFormatUtil.format(monthCalender.getTime()));
    int first_day_of_week = getRealWeek(monthCalender.get(Calendar.DAY_OF_WEEK));
    int day_of_week =monthCalender.get(Calendar.DAY_OF_WEEK);
    JLog.e("makeCalenderData","year:"+year+",month:"+month+",day_of_week:"+day_of_week+",first_day_of_week:"+first_day_of_week);
    int maxDay = monthCalender.getActualMaximum(Calendar.DAY_OF_MONTH);
    SparseArray<CalendarDay> sparseArray = new SparseArray<>();
    for (int i = 1; i < maxDay + 1; i++) {
      CalendarDay calendarDay1 = new CalendarDay(year, month, i);
      monthCalender.set(year, month - 1, i, 0, 0, 0);
      calendarDay1.setWeekDay(monthCalender.get(Calendar.DAY_OF_WEEK));
      calendarDay1.setStandForm(DataFormatUtil.format(monthCalender.getTime(), "MM-dd"));
      // Keys run on from the first day's weekday index: if day 1 is a Wednesday, DAY_OF_WEEK 4
      // gives key 3, and a 31-day month ends at key 33. Cells before that key have no entry.
      sparseArray.put(first_day_of_week, calendarDay1);
      first_day_of_week++;
    }
    return sparseArray;
  }


  //按照周日为一个星期起始，返回的值为 0 - 6；真实意义 {周日, 周一, 周二, 周三, 周四, 周五, 周六}
  public static int getRealWeek(int dayOfWeek) {
    return dayOfWeek - 1;
  }

  /**
   * Maps Calendar.DAY_OF_WEEK 1 (Sunday) through 7 (Saturday) to Chinese day names; any other
   * value gives an empty string.
   */
  public static String getWeekString(int i) {
    String string = "";
    switch (i) {
      case 1:
        string = "周日";
        break;
      case 2:
        string = "周一";
        break;
      case 3:
        string = "周二";
        break;
      case 4:
        string = "周三";
        break;
      case 5:
        string = "周四";
        break;
      case 6:
        string = "周五";
        break;
      case 7:
        string = "周六";
        break;
    }

    return string;
  }

  /**
   * Shifts a 0 to 6 index up by one: 0 gives 1, 6 gives 7.
   */
  public static int localToServer(int local) {
    // 按照周日为一个星期起始，local 取值 0 - 6，真实意义 {周日, 周一, 周二, 周三, 周四, 周五, 周六}
    if (local == 0) {
      return 1;
    } else {
      return local + 1;
    }
  }

  /**
   * Shifts down by one, so 7 gives 6 and 1 gives 0; 0 is special-cased to 1.
   */
  public static int serverToLocal(int server) {
    if (server == 0) {
      return 1;
    } else {
      return server - 1;
    }
  }
}
