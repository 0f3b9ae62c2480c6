// Stand-in of the Qiniu upload SDK: per-upload options (the app passes none).
package com.qiniu.android.storage;

public final class UploadOptions {
}
