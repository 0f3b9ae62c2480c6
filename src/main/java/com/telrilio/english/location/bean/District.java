/*
 * Area node read from JSON by Gson, whose nested districts form a tree of name, area code and
 * level. Only the name and code survive Parcelable transport: level and the child list are not
 * written, so they come back null after unparcelling.
 */
package com.telrilio.english.location.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * des: 行政城市实体
 */
public class District implements Parcelable {

  public static final Creator<District> CREATOR = new Creator<District>() {
    @Override
    public District createFromParcel(Parcel in) {
      return new District(in);
    }

    @Override
    public District[] newArray(int size) {
      return new District[size];
    }
  };
  @SerializedName("name")
  private String areaName;
  @SerializedName("adcode")
  private String areaCode;
  private String level;
  @SerializedName("districts")
  private List<District> districtList;

  /**
   * Leaves level and districtList null; suits plain name and code pairs.
   */
  public District(String areaName, String areaCode) {
    this.areaName = areaName;
    this.areaCode = areaCode;
  }

  /**
   * Reads in the same order writeToParcel writes: name, then code.
   */
  protected District(Parcel in) {
    areaName = in.readString();
    areaCode = in.readString();
  }


  public String getAreaName() {
    return areaName;
  }

  public String getAreaCode() {
    return areaCode;
  }

  public String getLevel() {
    return level;
  }

  public List<District> getDistrictList() {
    return districtList;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(areaName);
    dest.writeString(areaCode);
  }

  @Override
  public String toString() {
    return "District{" +
        "areaName='" + areaName + '\'' +
        ", areaCode='" + areaCode + '\'' +
        '}';
  }
}
