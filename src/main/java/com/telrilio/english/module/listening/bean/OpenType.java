/*
 * Int codes for whether content is paid or free, with 0 as UNKNOWN, checked by lint at annotated
 * sites.
 */
package com.telrilio.english.module.listening.bean;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({
        OpenType.UNKNOWN,
        OpenType.PAY,
        OpenType.FREE,
})
@Retention(RetentionPolicy.SOURCE)
public @interface OpenType {
    int UNKNOWN = 0;
    int PAY = 1;
    int FREE = 2;
}
