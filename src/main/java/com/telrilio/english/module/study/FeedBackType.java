/*
 * Int codes for what a feedback report concerns: a word, a question or a definition, numbered 1 to
 * 3; lint accepts only these at annotated sites.
 */
package com.telrilio.english.module.study;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * web-learn feedback type 反馈题目
 */
@IntDef({
        FeedBackType.WORD,
        FeedBackType.QUESTION,
        FeedBackType.STATEMENT,
})
@Retention(RetentionPolicy.SOURCE)
public @interface FeedBackType {
    /*
    单词
     */
    int WORD = 1;
    /*
    题目
     */
    int QUESTION = 2;
    /*
    释义
     */
    int STATEMENT = 3;
}
