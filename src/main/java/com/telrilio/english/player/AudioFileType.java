/*
 * Source-only int constants that tell whether an Audio path is a file path or an asset entry.
 */
package com.telrilio.english.player;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({AudioFileType.FILE,AudioFileType.ASSERT})
@Retention(RetentionPolicy.SOURCE)
public @interface AudioFileType {
    int FILE = 1;
    int ASSERT = 2;
}
