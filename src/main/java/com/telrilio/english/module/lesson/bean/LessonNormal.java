/*
 * Bundles a lesson's detail data and passes it across Android components as a Parcelable. That
 * data is the topic, level, unit, part and theme info objects, the lesson's parts, and an extra
 * question list. writeToParcel and the protected Parcel constructor must handle the fields in the
 * same sequence. That sequence differs from the declaration order: topicInfo is declared first but
 * written fifth.
 */
package com.telrilio.english.module.lesson.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 课程详情数据
 */

public class LessonNormal implements Parcelable {


    private TopicList.TopicInfo topicInfo;
    private LevelInfo levelInfo;
    private UnitInfo unitInfo;
    private PartInfo partInfo;
    private ThemeInfo themeInfo;
    /**
     * lists holds the lesson's parts and extro holds questions. Both are parcelled as typed lists,
     * so LessonPart and Question each need a CREATOR field.
     */
    private List<LessonPart> lists;
    private List<Question> extro;

    public LevelInfo getLevelInfo() {
        return levelInfo;
    }

    public void setLevelInfo(LevelInfo levelInfo) {
        this.levelInfo = levelInfo;
    }

    public UnitInfo getUnitInfo() {
        return unitInfo;
    }

    public void setUnitInfo(UnitInfo unitInfo) {
        this.unitInfo = unitInfo;
    }

    public PartInfo getPartInfo() {
        return partInfo;
    }

    public void setPartInfo(PartInfo partInfo) {
        this.partInfo = partInfo;
    }

    public ThemeInfo getThemeInfo() {
        return themeInfo;
    }

    public void setThemeInfo(ThemeInfo themeInfo) {
        this.themeInfo = themeInfo;
    }

    public TopicList.TopicInfo getTopicInfo() {
        return topicInfo;
    }

    public void setTopicInfo(TopicList.TopicInfo topicInfo) {
        this.topicInfo = topicInfo;
    }

    public List<LessonPart> getLists() {
        return lists;
    }

    public void setLists(List<LessonPart> lists) {
        this.lists = lists;
    }

    public List<Question> getExtro() {
        return extro;
    }

    public void setExtro(List<Question> extro) {
        this.extro = extro;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The five info objects go through writeParcelable, which records each object's class name
        // with its data so readParcelable can find the matching CREATOR. The two lists follow,
        // lists before extro.
        dest.writeParcelable(this.levelInfo, flags);
        dest.writeParcelable(this.unitInfo, flags);
        dest.writeParcelable(this.partInfo, flags);
        dest.writeParcelable(this.themeInfo, flags);
        dest.writeParcelable(this.topicInfo, flags);
        dest.writeTypedList(this.lists);
        dest.writeTypedList(this.extro);
    }

    public LessonNormal() {
    }

    protected LessonNormal(Parcel in) {
        // Each readParcelable gets the class loader of the expected type so the recorded class
        // name can be resolved. Swapping two of these reads without swapping the writes would hand
        // one info object's data to another field.
        this.levelInfo = in.readParcelable(LevelInfo.class.getClassLoader());
        this.unitInfo = in.readParcelable(UnitInfo.class.getClassLoader());
        this.partInfo = in.readParcelable(PartInfo.class.getClassLoader());
        this.themeInfo = in.readParcelable(ThemeInfo.class.getClassLoader());
        this.topicInfo = in.readParcelable(TopicList.TopicInfo.class.getClassLoader());
        this.lists = in.createTypedArrayList(LessonPart.CREATOR);
        this.extro = in.createTypedArrayList(Question.CREATOR);
    }

    /**
     * CREATOR is what Android calls to rebuild LessonNormal objects and arrays from a Parcel.
     */
    public static final Creator<LessonNormal> CREATOR = new Creator<LessonNormal>() {
        @Override
        public LessonNormal createFromParcel(Parcel source) {
            return new LessonNormal(source);
        }

        @Override
        public LessonNormal[] newArray(int size) {
            return new LessonNormal[size];
        }
    };
}
