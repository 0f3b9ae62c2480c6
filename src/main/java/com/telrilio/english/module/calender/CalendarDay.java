/*
 * Value type for one calendar day with a 1-based month, built from java.util.Calendar and
 * converted back, plus display state: weekday, enabled flag and an MM-dd label. Equality, hashing
 * and the before, after and compareMonth orderings use only year, month and day, so two days with
 * different flags still match.
 */
package com.telrilio.english.module.calender;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.melmemex.utils.DataFormatUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * des: 日历的一天
 */
public class CalendarDay implements Parcelable, Cloneable {

  private int year;
  private int month;
  private int day;
  /**
   * Set by CalenderHelper.makeCalenderData to Calendar.DAY_OF_WEEK, 1 for Sunday to 7 for
   * Saturday; zero until set.
   */
  private int weekDay;
  /**
   * True for every constructed day except one read from a Parcel, which takes the written value.
   */
  private boolean isEnable = true;
  //MM-dd
  private String standForm;

  public CalendarDay(int year, int month, int day) {
    this.year = year;
    this.month = month;
    this.day = day;
  }

  protected CalendarDay(Parcel in) {
    year = in.readInt();
    month = in.readInt();
    day = in.readInt();
    // Fields must be read in exactly the order writeToParcel writes them; isEnable travels as one
    // byte, nonzero meaning true.
    isEnable = in.readByte() != 0;
    weekDay = in.readInt();
    standForm = in.readString();
  }

  /**
   * Copies only year, month and day; weekDay, standForm and isEnable take their defaults, unlike
   * clone, which copies every field.
   */
  public static CalendarDay copy(CalendarDay calendarDay) {
    return new CalendarDay(calendarDay.getYear(), calendarDay.getMonth(), calendarDay.getDay());
  }

  public static CalendarDay form(Calendar calendar) {
    CalendarDay calendarDay = new CalendarDay(calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    calendarDay.setStandForm(DataFormatUtil.format(calendar.getTime(), "MM-dd"));
    return calendarDay;
  }

  public static CalendarDay today() {
    Calendar cal = Calendar.getInstance();
    return form(cal);
  }

  public static CalendarDay firstDay(Calendar currentCal) {
    return new CalendarDay(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH) + 1, 1);
  }

  public static Calendar toCalender(CalendarDay calendarDay) {
    Calendar calendar = Calendar.getInstance();
    // Time of day is set to midnight, but the milliseconds of the current instant remain from
    // getInstance.
    calendar.set(calendarDay.getYear(), calendarDay.getMonth() - 1, calendarDay.getDay(), 0, 0, 0);
    return calendar;
  }

  /**
   * Returns monthOffset days, one per month starting with the current one, each at today's day of
   * month as clamped by Calendar.add; 3 gives this month and the next two, and zero or negative
   * gives an empty list.
   */
  public static List<CalendarDay> buildList(int monthOffset) {
    List<CalendarDay> calendarDayList = new ArrayList<>();
    for (int i = 0; i < monthOffset; i++) {
      Calendar calendar = Calendar.getInstance();
      calendar.add(Calendar.MONTH, i);
      CalendarDay calendarDay = form(calendar);
      calendarDayList.add(calendarDay);
    }
    return calendarDayList;
  }

  public void setStandForm(String standForm) {
    this.standForm = standForm;
  }

  @Override
  public CalendarDay clone() {
    CalendarDay calendarDay = null;
    try {
      // Shallow copy of every field; the catch can't run because the class implements Cloneable,
      // so null is never returned.
      calendarDay = (CalendarDay) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return calendarDay;
  }

  public int getYear() {
    return year;
  }

  public void setYear(int year) {
    this.year = year;
  }

  public int getMonth() {
    return month;
  }

  public void setMonth(int month) {
    this.month = month;
  }

  public int getDay() {
    return day;
  }

  public void setDay(int day) {
    this.day = day;
  }

  public int getWeekDay() {
    return weekDay;
  }

  public void setWeekDay(int weekDay) {
    this.weekDay = weekDay;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CalendarDay that = (CalendarDay) o;
    if (this.year != that.year) {
      return false;
    }
    if (this.month != that.month) {
      return false;
    }
    if (this.day != that.day) {
      return false;
    }
    return true;
  }

  /**
   * Compares year, then month, then day; an equal day is neither before nor after.
   */
  public boolean before(@NonNull CalendarDay other) {
    if (year == other.year) {
      if (month == other.month) {
        return day < other.day;
      } else {
        return month < other.month;
      }
    } else {
      return year < other.year;
    }
  }

  public boolean after(@NonNull CalendarDay other) {
    if (year == other.year) {
      if (month == other.month) {
        return day > other.day;
      } else {
        return month > other.month;
      }
    } else {
      return year > other.year;
    }
  }

  /**
   * 比较两个时间
   */
  public int compareMonth(@NonNull CalendarDay other) {
    // Ignores the day: returns -1, 0 or 1 by year and then month.
    if (year == other.year) {
      return month == other.month ? 0 : (month > other.month ? 1 : -1);
    } else {
      return year > other.year ? 1 : -1;
    }
  }

  /**
   * True when this day is strictly later than first plus lastDay days: first on day 1 with lastDay
   * 6 gives day 7, so day 8 is after and day 7 is not. Milliseconds are zeroed on both calendars
   * because toCalender keeps those of the current instant, which differ between the two calls.
   */
  public boolean after(CalendarDay first, int lastDay) {
    Calendar calendar = toCalender(first);
    calendar.add(Calendar.DAY_OF_MONTH, lastDay);
    calendar.set(Calendar.MILLISECOND, 0);
    Calendar calendar1 = CalendarDay.this.toCalender(CalendarDay.this);
    calendar1.set(Calendar.MILLISECOND, 0);
    return calendar1.after(calendar);
  }

  public boolean isEnable() {
    return isEnable;
  }

  public void setEnable(boolean enable) {
    isEnable = enable;
  }

  @Override
  public int hashCode() {
    int result = year;
    result = 31 * result + month;
    result = 31 * result + day;
    return result;
  }

  @Override
  public String toString() {
    return year + "-" + month + "-" + day;
  }


  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(year);
    dest.writeInt(month);
    dest.writeInt(day);
    dest.writeByte((byte) (isEnable ? 1 : 0));
    dest.writeInt(weekDay);
    dest.writeString(standForm);
  }

  public static final Creator<CalendarDay> CREATOR = new Creator<CalendarDay>() {
    @Override
    public CalendarDay createFromParcel(Parcel in) {
      return new CalendarDay(in);
    }

    @Override
    public CalendarDay[] newArray(int size) {
      return new CalendarDay[size];
    }
  };

  /**
   * Same conversion as toCalender, without zeroing milliseconds.
   */
  public Calendar toCalendar() {
    Calendar calendar = Calendar.getInstance();
    calendar.set(year, month - 1, day, 0, 0, 0);
    return calendar;
  }
}
