/*
 * Source-retained int codes for where a banner appears; the codes 1, 2 and 5 are fixed values, not
 * indexes.
 */
package com.telrilio.english.module.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BannerPosition {
    int INDEX = 1;              // 首页

    int STANDARD_COURSE = 2;    // 标准课列表页

    int WORD = 5;               // 单词卡
}
