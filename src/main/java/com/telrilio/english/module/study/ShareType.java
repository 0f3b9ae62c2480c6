/*
 * Int codes for two share kinds; NEW_USER is 0, so an unset int reads as NEW_USER.
 */
package com.telrilio.english.module.study;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({
        ShareType.NEW_USER,
        ShareType.INVITE,
})
@Retention(RetentionPolicy.SOURCE)
public @interface ShareType {
    int NEW_USER = 0;
    int INVITE = 1;
}
