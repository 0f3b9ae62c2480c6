package com.telrilio.english.module.lesson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 课程分部的类型
 */

@Retention(RetentionPolicy.SOURCE)
public @interface LessonPartType {
    /**
     * Starts at 0, so an unset int field reads as compact.
     */
    int NORMAL_COMPACT = 0; // 普通紧凑型 : 没有辅助文本

    int NORMAL = 1; // 正常类型 : 包含辅助文本

    int READING = 2; // 阅读类型 : 不包含辅助文本, 辅助文本分段, 答案分两列, 不包含汉译
}
