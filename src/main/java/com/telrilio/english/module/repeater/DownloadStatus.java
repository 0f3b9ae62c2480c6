/*
 * Int codes for a download's state, from not started (0) through in progress (1) to finished (2),
 * checked by lint at annotated sites.
 */
package com.telrilio.english.module.repeater;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({
        DownloadStatus.NOT_DOWNLOAD,
        DownloadStatus.DOWNLOADING,
        DownloadStatus.DOWNLOAD_FINISH,
})
@Retention(RetentionPolicy.SOURCE)
public @interface DownloadStatus {
    int NOT_DOWNLOAD = 0;
    int DOWNLOADING = 1;
    int DOWNLOAD_FINISH = 2;
}
