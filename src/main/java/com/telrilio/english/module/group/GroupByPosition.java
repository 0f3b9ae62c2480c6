/*
 * Int codes for where a group entry is shown: home page as 1 and lesson dialog as 3.
 */
package com.telrilio.english.module.group;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface GroupByPosition {
    int INDEX = 1;        // 首页

    int DIALOG = 3;       // 课程对话
}
