/*
 * Holds image type int constants in an annotation kept only in source.
 */
package com.telrilio.english.module.study.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ImageType {
    int ASSERT = 1;
    int NETWORK = 2;
}
