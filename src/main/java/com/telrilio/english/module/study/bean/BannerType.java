/*
 * Groups banner type int constants in a source-only annotation, absent at runtime.
 */
package com.telrilio.english.module.study.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BannerType {
    int APP = 1;
    int HTML = 2;
    int WECHAT_APP = 4;
}
