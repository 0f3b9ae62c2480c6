/*
 * Sound file names for coin, right, try-again and wrong feedback; each value is a full file name
 * with its mp3 extension, not a numeric code.
 */
package com.telrilio.english.module.lesson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 音频类型
 */

@Retention(RetentionPolicy.SOURCE)
public @interface AudioType {
    String COIN = "coin.mp3";            //  金币

    String RIGHT = "right.mp3";          //  正确

    String TRY_AGAIN = "try_again.mp3";  //  再试一试

    String WRONG = "wrong.mp3";          //  错误
}
