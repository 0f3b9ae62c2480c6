package com.telrilio.english.module.lesson.exam;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 每一组选项 所属类型在ExamElement定义
 */

@Retention(RetentionPolicy.SOURCE)
@IntDef({ExamElement.GRAMMAR,
        ExamElement.VOCABULARY,
        ExamElement.READ,
        ExamElement.HEARING,
        ExamElement.PRONUNCIATION,
        ExamElement.FLUENCY})
public @interface ExamElement {
    //语法
    int GRAMMAR = 1;
    // 词汇
    int VOCABULARY = 2;
    //阅读
    int READ = 3;
    //听力
    int HEARING = 4;
    //发音
    int PRONUNCIATION = 5;
    //流利度
    int FLUENCY = 6;
}
