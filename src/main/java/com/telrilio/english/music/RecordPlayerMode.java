/*
 * Int codes 1 to 3 for the playback modes; SOURCE retention keeps the annotation out of compiled
 * classes.
 */
package com.telrilio.english.music;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 播放模式
 */
@Retention(RetentionPolicy.SOURCE)
public @interface RecordPlayerMode {
    int MODE_ORIGIN = 1;//原音模式
    int MODE_COMPARE = 2;//比较模式
    int MODE_RECORD = 3;//录音模式
}
