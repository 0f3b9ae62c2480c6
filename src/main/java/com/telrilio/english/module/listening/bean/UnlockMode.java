/*
 * Int codes for how a course unlocks: by date, by score, by both, or automatically, with 0 as
 * UNKNOWN; lint accepts only these five values at annotated sites.
 */
package com.telrilio.english.module.listening.bean;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 课程解锁方式
 */
@IntDef({
        UnlockMode.UNKNOWN,
        UnlockMode.DATE,
        UnlockMode.SCORE,
        UnlockMode.DATE_SCORE,
        UnlockMode.AUTO,
})
@Retention(RetentionPolicy.SOURCE)
public @interface UnlockMode {

    int UNKNOWN = 0;
    /**
     * 按时间解锁
     */
    int DATE = 1;
    /**
     * 按成绩解锁
     */
    int SCORE = 2;
    /**
     * 按时间和成绩解锁
     */
    int DATE_SCORE = 3;
    /**
     * 自动解锁
     */
    int AUTO = 4;

}
