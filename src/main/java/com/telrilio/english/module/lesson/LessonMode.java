/*
 * Int codes 1 to 3 for how a lesson runs: learning, game or exam.
 */
package com.telrilio.english.module.lesson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LessonMode {
    int LEARNING = 1;            // 学习

    int GAMING = 2;              // 游戏

    int EXAM = 3;                // 考试
}
