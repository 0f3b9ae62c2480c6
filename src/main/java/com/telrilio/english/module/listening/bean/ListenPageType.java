/*
 * Lists the int codes for listening page kinds that lint accepts at annotated sites, numbered 1 to
 * 6 with 0 as UNKNOWN.
 */
package com.telrilio.english.module.listening.bean;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 听力课程类型
 */
@IntDef({
        ListenPageType.UNKNOWN,
        ListenPageType.LEARN_WORD,
        ListenPageType.WORD_CHOICE,
        ListenPageType.LISTEN_CHOICE,
        ListenPageType.FILL_BLANK,
        ListenPageType.REAL_EXAM,
        ListenPageType.REAL_EXAM_INTRO,
})
@Retention(RetentionPolicy.SOURCE)
public @interface ListenPageType {
    // Zero is also an unset int field's default, so an unassigned page type reads as UNKNOWN.
    int UNKNOWN = 0;
    int LEARN_WORD = 1;
    int WORD_CHOICE = 2;
    int LISTEN_CHOICE = 3;
    int FILL_BLANK = 4;
    int REAL_EXAM = 5;
    int REAL_EXAM_INTRO = 6;
}
