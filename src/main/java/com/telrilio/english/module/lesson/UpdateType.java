package com.telrilio.english.module.lesson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface UpdateType {

    /**
     * Update scope widens from topic (1) to course (4); 0 is the default.
     */
    int DEFAULT = 0;                 // 默认


    int TOPIC = 1;                   // 题目 : 只更新题目数据

    int UNIT = 2;                    // 单元 : 更新单元数据

    int LEVEL = 3;                   // 等级 : 更新等级数据

    int COURSE = 4;                  // 课程 : 更新课程数据

}
