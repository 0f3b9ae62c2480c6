/*
 * Int codes for the kind of each lesson page. Codes 1 to 11 and 13 are exercise kinds such as
 * choice, fill-in, matching, voice and sorting, with no code 12. The codes 100 and 200 mark
 * courseware and reading courseware pages, which keeps them apart from the exercise range.
 */
package com.telrilio.english.module.lesson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LessonType {

    int CHOICE_TEXT = 1;        // 选词填空

    int CHOICE_AUDIO = 2;       // 选择填空(音频)

    int CHOICE_BLANK = 3;       // 选择填空

    int FILL_BLANK = 4;         // 拼词填空

    int MATCHING_IMAGE = 5;     // 配对填空(图片)

    int VOICE_FS = 6;           // 语音复述

    int VOICE_LD = 7;           // 语音跟读

    int VOICE_JSBY = 8;         // 语音背诵

    int SORT = 9;               // 排序

    int CHOICE_PICTURE = 10;    // 选择填空(图片)

    int MATCHING_TEXT = 11;     // 配对填空(文本)

    int SPELL_FILL_BLANK = 13;  // 拼写填空

    int STATEMENT = 100;        // 课件

    int STATEMENT_READING = 200;// 阅读课件
}
