package com.melmemex.download;

import java.io.File;

/**
 * DownloadManager's callbacks, on the main thread.
 */
public interface DownloadListener {
    void onProgress(int percent);

    void downloadSuccess(File file);

    void downloadFail(Throwable e);
}
