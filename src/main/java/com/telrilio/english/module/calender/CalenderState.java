/*
 * Holds a delivery date string in yyyy-MM-dd form and a status code; getDeliverDay parses the date
 * into a CalendarDay with its MM-dd label, and getDeliverType returns the status unchanged.
 */
package com.telrilio.english.module.calender;

import com.melmemex.utils.DataFormatUtil;

import java.util.Calendar;
import java.util.Date;

public class CalenderState {
  //时间
  private String deliver_date;
  // 内容状态
  private int deliver_status;

  public CalenderState() {

  }

  public CalenderState(String deliver_date, int deliver_status) {
    this.deliver_date = deliver_date;
    this.deliver_status = deliver_status;
  }

  public String getDeliver_date() {
    return deliver_date;
  }

  public int getDeliver_status() {
    return deliver_status;
  }

  public CalendarDay getDeliverDay() {
    Date date = DataFormatUtil.toDate(deliver_date, "yyyy-MM-dd");
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    return CalendarDay.form(calendar);
  }

  public int getDeliverType() {

    return deliver_status;
  }
}
