/*
 * Lists the int answer-mode codes lint accepts at annotated sites; SOURCE retention drops the
 * annotation from compiled classes, leaving plain int constants.
 */
package com.telrilio.english.module.listening.bean;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({
        AnswerMode.UNKNOWN,
        AnswerMode.STANDARD,
        AnswerMode.LISTEN,
        AnswerMode.ISHOW,
})
@Retention(RetentionPolicy.SOURCE)
public @interface AnswerMode {
    int UNKNOWN = 0;
    int STANDARD = 1;
    int LISTEN = 2;
    int ISHOW = 3;
}
