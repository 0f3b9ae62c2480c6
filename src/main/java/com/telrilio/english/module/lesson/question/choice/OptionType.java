/*
 * Defines the two option type codes, TEXT as 1 and AUDIO as 2, as a source-only IntDef for lint.
 */
package com.telrilio.english.module.lesson.question.choice;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 选项类型
 */

@Retention(RetentionPolicy.SOURCE)
@IntDef({
        OptionType.TEXT,
        OptionType.AUDIO
})
public @interface OptionType {
    int TEXT = 1;
    int AUDIO = 2;
}
