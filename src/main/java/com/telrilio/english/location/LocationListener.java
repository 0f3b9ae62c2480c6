package com.telrilio.english.location;

/**
 * des: 地理位置监听
 */
public interface LocationListener {
  /**
   * 定位成功回调
   */
  void onLocationSuccess(Location location);

  /**
   * 定位失败回调
   */
  void onLocationFail();
}
