/*
 * Holds time type int constants, day, hour and expire, numbered one to three.
 */
package com.telrilio.english.module.study.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TimeType {
    int DAY = 1;
    int HOUR = 2;
    int EXPIRE = 3;
}
