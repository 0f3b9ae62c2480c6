/*
 * Pairs a coordinate with the area it falls in; both fields start null and are filled through the
 * setters.
 */
package com.telrilio.english.location;

import com.telrilio.english.location.bean.LatLng;
import com.telrilio.english.module.user.bean.AreaInfo;

/**
 * des: 定位结果
 */
public class Location {

  private LatLng latLng;
  private AreaInfo areaInfo;

  public void setLatLng(LatLng latLng) {
    this.latLng = latLng;
  }

  public AreaInfo getAreaInfo() {
    return areaInfo;
  }

  public void setAreaInfo(AreaInfo areaInfo) {
    this.areaInfo = areaInfo;
  }
}
