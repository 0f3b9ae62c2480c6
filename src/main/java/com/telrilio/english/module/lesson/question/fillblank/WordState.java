/*
 * Integer states for a word in a fill-in-the-blank question, numbered one after another from BLANK
 * = 1 through RIGHT, ERROR and CHOICE to NORMAL = 5.
 */
package com.telrilio.english.module.lesson.question.fillblank;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention means the annotation is dropped at compile time, so only the int constants
 * matter at runtime.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface WordState {
    /**
     * 完形填空
     */
    int BLANK = 1;
    /**
     * 单词正确
     */
    int RIGHT = BLANK + 1;
    /**
     * 单词错误
     */
    int ERROR = RIGHT + 1;
    /**
     * 当前选中
     */
    int CHOICE = ERROR + 1;
    /**
     * 默认状态
     */
    int NORMAL = CHOICE + 1;
}
