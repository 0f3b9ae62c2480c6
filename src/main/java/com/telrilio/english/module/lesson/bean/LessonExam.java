/*
 * Holds an exam's questions as a warmup list plus five level lists and carries them between
 * Android components as a Parcelable. writeToParcel writes the six lists in a fixed order. The
 * protected Parcel constructor, reached through CREATOR, reads them back in that same order, so
 * the two methods must always change together.
 */
package com.telrilio.english.module.lesson.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LessonExam implements Parcelable {


    /**
     * The lists are independent of each other, and any of them stays null if the no-argument
     * constructor is used and its setter is never called.
     */
    private List<Question> warmup;
    private List<Question> level1;
    private List<Question> level2;
    private List<Question> level3;
    private List<Question> level4;
    private List<Question> level5;

    public LessonExam() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format: warmup first, then level1 through level5. Adding,
        // removing or reordering a list here without the same change in the Parcel constructor
        // shifts every later list into the wrong field.
        dest.writeTypedList(this.warmup);
        dest.writeTypedList(this.level1);
        dest.writeTypedList(this.level2);
        dest.writeTypedList(this.level3);
        dest.writeTypedList(this.level4);
        dest.writeTypedList(this.level5);
    }

    protected LessonExam(Parcel in) {
        // Reads mirror writeToParcel step for step, and each list is rebuilt element by element
        // through Question.CREATOR.
        this.warmup = in.createTypedArrayList(Question.CREATOR);
        this.level1 = in.createTypedArrayList(Question.CREATOR);
        this.level2 = in.createTypedArrayList(Question.CREATOR);
        this.level3 = in.createTypedArrayList(Question.CREATOR);
        this.level4 = in.createTypedArrayList(Question.CREATOR);
        this.level5 = in.createTypedArrayList(Question.CREATOR);
    }

    /**
     * Android calls CREATOR to rebuild a LessonExam from a Parcel and to allocate arrays of it.
     */
    public static final Creator<LessonExam> CREATOR = new Creator<LessonExam>() {
        @Override
        public LessonExam createFromParcel(Parcel source) {
            return new LessonExam(source);
        }

        @Override
        public LessonExam[] newArray(int size) {
            return new LessonExam[size];
        }
    };

    public List<Question> getWarmup() {
        return warmup;
    }

    public void setWarmup(List<Question> warmup) {
        this.warmup = warmup;
    }


    public List<Question> getLevel1() {
        return level1;
    }

    public void setLevel1(List<Question> level1) {
        this.level1 = level1;
    }

    public List<Question> getLevel2() {
        return level2;
    }

    public void setLevel2(List<Question> level2) {
        this.level2 = level2;
    }

    public List<Question> getLevel3() {
        return level3;
    }

    public void setLevel3(List<Question> level3) {
        this.level3 = level3;
    }

    public List<Question> getLevel4() {
        return level4;
    }

    public void setLevel4(List<Question> level4) {
        this.level4 = level4;
    }

    public List<Question> getLevel5() {
        return level5;
    }

    public void setLevel5(List<Question> level5) {
        this.level5 = level5;
    }
}
