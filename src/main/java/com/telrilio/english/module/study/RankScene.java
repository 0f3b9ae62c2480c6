/*
 * Int codes for which scene a ranking is shown for, 1 to 3, with 0 as UNKNOWN, the default of an
 * unset int; lint checks annotated sites.
 */
package com.telrilio.english.module.study;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 排行场景
 * 1. 标准模式
 * 2. 复读模式 repeat mode
 * 3. 单词
 */
@IntDef(
        {RankScene.UNKNOWN,
                RankScene.STANDARD,
                RankScene.REPEATER,
                RankScene.WORD
        }
)
@Retention(RetentionPolicy.SOURCE)
public @interface RankScene {
    int UNKNOWN = 0;
    int STANDARD = 1;
    int REPEATER = 2;
    int WORD = 3;
}
