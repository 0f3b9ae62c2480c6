/*
 * Wraps an AMap location client set for a single low-power fix with address data, turning each
 * callback into a Location for a LocationListener or into a failure call. Set the listener before
 * start, since callbacks that arrive with no listener are dropped; onDestroy unregisters, stops
 * and releases the client.
 */
package com.telrilio.english.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.telrilio.english.location.bean.LatLng;
import com.telrilio.english.module.user.bean.AreaInfo;

/**
 * des: 高德定位
 */
public class LocationHelper implements AMapLocationListener {

  private AMapLocationClient mLocationClient;
  private LocationListener locationListener;

  private LocationHelper(Context context) {
    mLocationClient = new AMapLocationClient(context.getApplicationContext());
    initLocationOption();
  }

  /**
   * Not a singleton: each call builds a new helper with its own client, released only through
   * onDestroy.
   */
  public static LocationHelper getInstance(Context context) {
    return new LocationHelper(context.getApplicationContext());
  }

  private void initLocationOption() {
    //初始化定位参数
    AMapLocationClientOption option = new AMapLocationClientOption();
    //设置定位监听
    mLocationClient.setLocationListener(this);
    //设置定位模式为低功耗模式
    option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
    //设置只定位一次
    option.setOnceLocation(true);
    //设置返回地址信息
    option.setNeedAddress(true);
    //给定位客户端对象设置定位参数
    mLocationClient.setLocationOption(option);
  }

  @Override
  public void onLocationChanged(AMapLocation aMapLocation) {
    if (locationListener == null) {
      return;
    }
    // Success needs a non-null location carrying the success error code; anything else, including
    // null, goes to onLocationFail.
    if (null != aMapLocation && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
      Location location = new Location();
      location.setLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));

      // Only province, city, area code and district come from the fix; the other three AreaInfo
      // arguments are empty strings.
      AreaInfo areaInfo = new AreaInfo("", aMapLocation.getProvince(), "",
          aMapLocation.getCity(), aMapLocation.getAdCode(), aMapLocation.getDistrict());
      location.setAreaInfo(areaInfo);
      locationListener.onLocationSuccess(location);
    } else {
      //定位失败
      locationListener.onLocationFail();
    }
  }

  /**
   * 开始定位
   */
  public void start() {
    mLocationClient.startLocation();
  }

  /**
   * 停止定位
   */
  public void stop() {
    mLocationClient.stopLocation();
  }

  /**
   * 设置定位监听
   */
  public void setLocationListener(LocationListener locationListener) {
    this.locationListener = locationListener;
  }

  /**
   * Unregisters first so no late callback reaches this helper while the client is stopped and
   * destroyed.
   */
  public void onDestroy() {
    mLocationClient.unRegisterLocationListener(this);
    mLocationClient.stopLocation();
    mLocationClient.onDestroy();
  }

  public boolean isStarted() {
    return mLocationClient.isStarted();
  }
}
