/*
 * Holds change-bind type int constants in a source-retained annotation, not kept at runtime.
 */
package com.telrilio.english.module.user;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ChangeBindType {
    int PHONE = 1;
    int WECHAT = 2;
}
