/*
 * Source-retained int codes for three action kinds: share, pay and open page, numbered 200 to 202.
 */
package com.telrilio.english.module.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ActionType {
    int SHARE = 200;             // 分享

    int PAY = 201;              // 支付

    int OPEN_PAGE = 202;        // 跳转
}
