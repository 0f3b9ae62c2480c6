/*
 * Mutable holder for one month page: a Calendar, the SparseArray of days that CalenderPageAdapter
 * hands to CalenderView, and a param string. Every field is null until set.
 */
package com.telrilio.english.module.calender;

import android.util.SparseArray;

import java.util.Calendar;

public class CalenderEntity {
  private Calendar calendar;
  private SparseArray<CalendarDay> calendarDays;
  private String param;

  public CalenderEntity() {

  }

  public Calendar getCalendar() {
    return calendar;
  }

  public void setCalendar(Calendar calendar) {
    this.calendar = calendar;
  }

  public SparseArray<CalendarDay> getCalendarDays() {
    return calendarDays;
  }

  public void setCalendarDays(SparseArray<CalendarDay> calendarDays) {
    this.calendarDays = calendarDays;
  }

  public String getParam() {
    return param;
  }

  public void setParam(String param) {
    this.param = param;
  }
}
