/*
 * Holds one word's text, an int state and a second text, yourText. It is Serializable so it can be
 * passed as serialized data.
 */
package com.telrilio.english.module.lesson.bean;

import java.io.Serializable;

public class Word  implements Serializable {
    public Word(){}

    /**
     * Defaults the state to 1, while yourText stays null until setYourText is called.
     */
    public Word(String text) {
        this(text,1);
    }
    public Word(String text,int state) {
        this.text = text;
        this.wordState = state;
    }

    private int wordState;
    //text  可变文本内容
    private String text;

    //有些地方的 值与 text不同
    private String yourText;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getWordState() {
        return wordState;
    }

    public void setWordState(int wordState) {
        this.wordState = wordState;
    }

    public String getYourText() {
        return yourText;
    }

    public void setYourText(String yourText) {
        this.yourText = yourText;
    }

    /**
     * Shows all three fields, with the two strings wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "Word{" +
                "text='" + text + '\'' +
                ", wordState=" + wordState +
                ", yourText='" + yourText + '\'' +
                '}';
    }
}
