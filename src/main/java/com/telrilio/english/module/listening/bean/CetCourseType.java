/*
 * Limits an annotated int to the two course levels, 1 or 2; an unset int, 0, matches neither.
 */
package com.telrilio.english.module.listening.bean;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 四六级听力课程类型
 */
@IntDef({
        CetCourseType.CET4,
        CetCourseType.CET6,
})
@Retention(RetentionPolicy.SOURCE)
public @interface CetCourseType {
    int CET4 = 1;
    int CET6 = 2;
}
