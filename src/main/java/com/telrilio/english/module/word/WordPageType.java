/*
 * Holds word page type int constants, one learn and two exam values, in a source-only annotation.
 */
package com.telrilio.english.module.word;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface WordPageType {
    int LEARN = 1;
    int EXAM_1 = 2;
    int EXAM_2 = 3;
}
