/*
 * String constants for the three payment outcomes; the annotation is source-retained, so it exists
 * only at compile time.
 */
package com.telrilio.english.module.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PayStatus {
    String SUCCESS = "success";        // 成功

    String FAIL = "fail";             // 失败

    String CANCEL = "cancel";           // 取消
}
