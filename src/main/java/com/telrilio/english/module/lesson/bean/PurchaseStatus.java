/*
 * Lists the allowed purchase status codes, 1 to 3, as an IntDef that lint checks only at compile
 * time, since retention is SOURCE.
 */
package com.telrilio.english.module.lesson.bean;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({
        PurchaseStatus.NOT_EXPIRED,
        PurchaseStatus.NEED_REMIND,
        PurchaseStatus.EXPIRED
})
@Retention(RetentionPolicy.SOURCE)
public @interface PurchaseStatus {
    int NOT_EXPIRED = 1;
    int NEED_REMIND = 2;//有课程过期
    int EXPIRED = 3;
}
