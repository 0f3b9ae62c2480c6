/*
 * Holds receive position int constants in a source-retained annotation, not kept at runtime.
 */
package com.telrilio.english.module.study.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ReceivePosition {
    int DIALOG = 1;
    int INDEX = 2;
}
