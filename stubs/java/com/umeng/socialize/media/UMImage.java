// Stand-in of Umeng share (com.umeng.socialize), a sign-in and share host: an image to share, from a file or a URL.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    public enum CompressStyle {
        SCALE
    }

    public CompressStyle compressStyle;

    private final File mFile;
    private final String mUrl;
    private UMImage mThumb;

    public UMImage(Context context, File file) {
        mFile = file;
        mUrl = null;
    }

    public UMImage(Context context, String url) {
        mFile = null;
        mUrl = url;
    }

    /** The image's URL (null for a file image). */
    public String toUrl() {
        return mUrl;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }
}
