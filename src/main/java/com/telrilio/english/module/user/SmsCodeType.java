/*
 * Holds SMS code type int constants, numbered one to three, in a source-retained annotation.
 */
package com.telrilio.english.module.user;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SmsCodeType {
    int LOGIN = 1;
    int BIND = 2;
    int CHANGE_PHONE = 3;
}
