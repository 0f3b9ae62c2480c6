/*
 * Plain, non-Parcelable holder for a word's text, its score and a reference score.
 */
package com.telrilio.english.module.lesson.question.sound.bean;

public class WordCode {

    private String charText;
    private double score;
    /**
     * -999 stays until setRefScore is called, so an unset reference is not confused with a real 0.
     */
    private double refScore = -999;

    public String getCharText() {
        return charText;
    }

    public void setCharText(String charText) {
        this.charText = charText;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getRefScore() {
        return refScore;
    }

    public void setRefScore(double refScore) {
        this.refScore = refScore;
    }
}
