/*
 * Int codes for where a word screen was opened from, numbered 1 to 5; lint accepts only these at
 * annotated sites, and an unset int, 0, matches none of them.
 */
package com.telrilio.english.module.listening.bean;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 单词来源
 */
@IntDef({
        WordFrom.STUDYING, //学习中的单词
        WordFrom.STUDYING_DETAIL, //学习中的单词，点击进入单词详情
        WordFrom.WORD_LIST, //单词库的正在学习
        WordFrom.VOCABULARY, //词库学习
        WordFrom.VOCABULARY_NEXT, //词库下一题
})
@Retention(RetentionPolicy.SOURCE)
public @interface WordFrom {
    int STUDYING = 1;
    int STUDYING_DETAIL = 2;
    int WORD_LIST = 3;
    int VOCABULARY = 4;
    int VOCABULARY_NEXT = 5;
}
