/*
 * ViewPager adapter showing one month per page from a list of CalenderEntity objects, wrapping a
 * fresh CalenderView in a FrameLayout for each. The current day, check-in list and day click
 * listener are handed to each view when its page is created, so a list or listener set later
 * reaches only pages built afterwards.
 */
package com.telrilio.english.module.calender;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class CalenderPageAdapter extends PagerAdapter {
  /**
   * Null until setCalendarDays; getCount then reports 0 pages.
   */
  private ArrayList<CalenderEntity> calendarDataList;
  private List<CalendarDay> checkInCalendarDayList;
  private CalendarDay currentDay;
  private CalenderView.OnDayClickListener onDayClickListener;

  public CalenderPageAdapter(CalendarDay currentDay) {
    this.currentDay = currentDay;
  }

  public void setCalendarDays(ArrayList<CalenderEntity> dataSources) {
    this.calendarDataList = dataSources;
  }

  public void setCheckInCalendarDays(List<CalendarDay> dataSources) {
    this.checkInCalendarDayList = dataSources;
  }

  /**
   * Expects setCalendarDays to have supplied an entry for this position.
   */
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    CalenderEntity calenderEntity = calendarDataList.get(position);
    FrameLayout layoutDetail = new FrameLayout(container.getContext());
    ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    layoutDetail.setLayoutParams(lp);

    // Each page gets a new view; nothing is recycled between positions.
    CalenderView calenderNewView = new CalenderView(container.getContext());
    FrameLayout.LayoutParams rlp =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    rlp.gravity = Gravity.CENTER_HORIZONTAL;
    calenderNewView.setLayoutParams(rlp);
    calenderNewView.setCalendarDays(calenderEntity.getCalendarDays());
    calenderNewView.setOnDayClickListener(onDayClickListener);
    calenderNewView.setCheckInCalendarDays(checkInCalendarDayList);
    calenderNewView.setCurrentDay(currentDay);
    layoutDetail.addView(calenderNewView);
    container.addView(layoutDetail);
    // The wrapper itself is the page key, which isViewFromObject and destroyItem rely on.
    return layoutDetail;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
    container.removeView((View) object);
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
    return view == object;
  }

  @Override
  public int getItemPosition(@NonNull Object object) {
    // POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged, so new
    // data or check-ins appear.
    return POSITION_NONE;
  }

  public void setOnDayClickListener(CalenderView.OnDayClickListener onDayClickListener) {
    this.onDayClickListener = onDayClickListener;
  }

  public CalenderEntity getItemData(int position) {
    return calendarDataList.get(position);
  }

  @Override
  public int getCount() {
    return calendarDataList == null ? 0 : calendarDataList.size();
  }
}
