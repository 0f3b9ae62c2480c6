/*
 * Immutable pair of latitude and longitude, both fixed at construction.
 */
package com.telrilio.english.location.bean;

/**
 * des: 经纬度
 */
public class LatLng {

  private final double latitude;
  private final double longitude;

  public LatLng(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }
}
