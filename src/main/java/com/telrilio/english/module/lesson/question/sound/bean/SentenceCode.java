/*
 * Holds one scored unit of a sentence evaluation: a text, a double fluency and fifteen int values,
 * including paired reference and score fields for stress, tone, sense and liaison. It implements
 * Android's Parcelable so instances can be passed in Bundles or Intents. The Parcel constructor
 * and writeToParcel must move the seventeen fields in the same order.
 */
package com.telrilio.english.module.lesson.question.sound.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SentenceCode implements Parcelable {

    public String charStr;
    public int score;
    public int fakePron;
    public int start;
    public int end;
    public int dur;
    public double fluency;
    public int stressref;
    public int stressscore;
    public int toneref;
    public int tonescore;
    public int senseref;
    public int sensescore;
    public int liaisonref;
    public int liaisonscore;
    public int dpType;
    public int isPause;

    /**
     * Leaves charStr null and every number zero; callers set the public fields directly.
     */
    public SentenceCode() {
    }

    /**
     * Reads values back in exactly the order writeToParcel writes them, with fluency as the only
     * double in seventh place. Reordering one side without the other shifts every later value into
     * the wrong field.
     */
    protected SentenceCode(Parcel in) {
        this.charStr = in.readString();
        this.score = in.readInt();
        this.fakePron = in.readInt();
        this.start = in.readInt();
        this.end = in.readInt();
        this.dur = in.readInt();
        this.fluency = in.readDouble();
        this.stressref = in.readInt();
        this.stressscore = in.readInt();
        this.toneref = in.readInt();
        this.tonescore = in.readInt();
        this.senseref = in.readInt();
        this.sensescore = in.readInt();
        this.liaisonref = in.readInt();
        this.liaisonscore = in.readInt();
        this.dpType = in.readInt();
        this.isPause = in.readInt();
    }

    /**
     * flags is ignored, and a null charStr is written and read back as null by Parcel's string
     * methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.charStr);
        dest.writeInt(this.score);
        dest.writeInt(this.fakePron);
        dest.writeInt(this.start);
        dest.writeInt(this.end);
        dest.writeInt(this.dur);
        dest.writeDouble(this.fluency);
        dest.writeInt(this.stressref);
        dest.writeInt(this.stressscore);
        dest.writeInt(this.toneref);
        dest.writeInt(this.tonescore);
        dest.writeInt(this.senseref);
        dest.writeInt(this.sensescore);
        dest.writeInt(this.liaisonref);
        dest.writeInt(this.liaisonscore);
        dest.writeInt(this.dpType);
        dest.writeInt(this.isPause);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild instances; newArray only allocates,
     * leaving every element null.
     */
    public static final Parcelable.Creator<SentenceCode> CREATOR = new Parcelable.Creator<SentenceCode>() {
        @Override
        public SentenceCode createFromParcel(Parcel source) {
            return new SentenceCode(source);
        }

        @Override
        public SentenceCode[] newArray(int size) {
            return new SentenceCode[size];
        }
    };

    /**
     * Lists every field for logging, with charStr in quotes, and prints "null" when it is unset.
     */
    @Override
    public String toString() {
        return "SentenceCode{" +
                "charStr='" + charStr + '\'' +
                ", score=" + score +
                ", fakePron=" + fakePron +
                ", start=" + start +
                ", end=" + end +
                ", dur=" + dur +
                ", fluency=" + fluency +
                ", stressref=" + stressref +
                ", stressscore=" + stressscore +
                ", toneref=" + toneref +
                ", tonescore=" + tonescore +
                ", senseref=" + senseref +
                ", sensescore=" + sensescore +
                ", liaisonref=" + liaisonref +
                ", liaisonscore=" + liaisonscore +
                ", dpType=" + dpType +
                ", isPause=" + isPause +
                '}';
    }
}
