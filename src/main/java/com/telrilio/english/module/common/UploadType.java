/*
 * Source-retained int codes for upload kinds; only the avatar kind, 1, is defined.
 */
package com.telrilio.english.module.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 上传类型
 */

@Retention(RetentionPolicy.SOURCE)
public @interface UploadType {
    int HEADING = 1; // 头像
}
