/*
 * Int codes for a group's status: opened successfully is 2 and joined is 4.
 */
package com.telrilio.english.module.group;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 分组状态
 */

@Retention(RetentionPolicy.SOURCE)
public @interface GroupStatus {
    int SUCCESS = 2; // 开团成功

    int JOIN = 4; // 加入开团
}
