/*
 * Integer codes for what a speech evaluation targets, each one higher than the last: SENTENCE 1,
 * ALPHA 2, WORD 3.
 */
package com.telrilio.english.module.lesson.question.sound;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface EvalTargetType {
    /**
     * 句子
     */
    int SENTENCE = 0x1;
    /**
     * 字母
     */
    int ALPHA = SENTENCE + 1;
    /**
     * 单词
     */
    int WORD = ALPHA + 1;
}
