/*
 * Parcelable holder for a text with a ref value and a score, reached through getters and setters.
 * writeToParcel and the Parcel constructor move the three fields in the same order: charText, ref,
 * score.
 */
package com.telrilio.english.module.lesson.question.sound.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StressCode implements Parcelable {

    private String charText;
    private int ref;
    private int score;

    public String getCharText() {
        return charText;
    }

    public void setCharText(String charText) {
        this.charText = charText;
    }

    public int getRef() {
        return ref;
    }

    public void setRef(int ref) {
        this.ref = ref;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.charText);
        dest.writeInt(this.ref);
        dest.writeInt(this.score);
    }

    public StressCode() {
    }

    /**
     * Must read in the order writeToParcel writes; swapping ref and score here would silently swap
     * their values.
     */
    protected StressCode(Parcel in) {
        this.charText = in.readString();
        this.ref = in.readInt();
        this.score = in.readInt();
    }

    /**
     * Android looks up CREATOR by name to rebuild instances; newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<StressCode> CREATOR = new Parcelable.Creator<StressCode>() {
        @Override
        public StressCode createFromParcel(Parcel source) {
            return new StressCode(source);
        }

        @Override
        public StressCode[] newArray(int size) {
            return new StressCode[size];
        }
    };

    /**
     * Quotes charText and prints "null" when it was never set.
     */
    @Override
    public String toString() {
        return "StressCode{" +
                "charText='" + charText + '\'' +
                ", ref=" + ref +
                ", score=" + score +
                '}';
    }
}
