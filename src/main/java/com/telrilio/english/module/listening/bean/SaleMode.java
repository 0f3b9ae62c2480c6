/*
 * Int codes for how content is sold, by time period or by course, with 0 as UNKNOWN; lint checks
 * annotated sites.
 */
package com.telrilio.english.module.listening.bean;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 销售模式
 */
@IntDef({
        SaleMode.UNKNOWN,
        SaleMode.TIME,
        SaleMode.COURSE,
})
@Retention(RetentionPolicy.SOURCE)
public @interface SaleMode {

    int UNKNOWN = 0;
    /**
     * 按时间段收费
     */
    int TIME = 1;
    /**
     * 按课程收费
     */
    int COURSE = 2;

}
