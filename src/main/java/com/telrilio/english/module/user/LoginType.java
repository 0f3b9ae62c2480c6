/*
 * Holds login type int constants in a source-only annotation.
 */
package com.telrilio.english.module.user;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 登录类型注解
 */
@Retention(RetentionPolicy.SOURCE)
public @interface LoginType {
    int PHONE = 1;
    int WECHAT = 2;
    int QQ = 3;
    /**
     * Valued 5, above WEIBO's 4, although it is declared first.
     */
    int CHANGE_PHONE = 5;
    int WEIBO = 4;
}
