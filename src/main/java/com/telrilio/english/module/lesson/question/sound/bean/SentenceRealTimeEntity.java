/*
 * Pairs a word's text with its dp_type code and makes the pair Parcelable. The Parcel constructor
 * reads charStr then dp_type, the same order writeToParcel writes them.
 */
package com.telrilio.english.module.lesson.question.sound.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SentenceRealTimeEntity implements Parcelable {

    public String charStr;

    /**
     * SentenceConfig treats dp_type 1 as a missing word and 2 as an added word.
     */
    public int dp_type;

    public SentenceRealTimeEntity() {
    }

    protected SentenceRealTimeEntity(Parcel in) {
        charStr = in.readString();
        dp_type = in.readInt();
    }

    public static final Creator<SentenceRealTimeEntity> CREATOR = new Creator<SentenceRealTimeEntity>() {
        @Override
        public SentenceRealTimeEntity createFromParcel(Parcel in) {
            return new SentenceRealTimeEntity(in);
        }

        @Override
        public SentenceRealTimeEntity[] newArray(int size) {
            return new SentenceRealTimeEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(charStr);
        dest.writeInt(dp_type);
    }
}
