/*
 * Int codes 1 to 6 for sharing a record, pairing the WCHAT and MOMENTS targets with standard
 * lesson, special lesson and invite content; odd codes are WCHAT, even codes MOMENTS.
 */
package com.telrilio.english.module.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RecordShareType {
    int WCHAT_STANDARD = 1;     // 微信标准课

    int MOMENTS_STANDARD = 2;   // 朋友圈标准课

    int WCHAT_SPECIAL = 3;      // 微信特殊课

    int MOMENTS_SPECIAL = 4;    // 朋友圈特殊课

    int WCHAT_INVITE = 5;       // 微信邀请

    int MOMENTS_INVITE = 6;     // 朋友圈邀请
}
