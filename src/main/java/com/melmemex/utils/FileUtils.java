package com.melmemex.utils;

import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtils {

    /**
     * The MIME type for the file's extension; null when unknown.
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
    }

    /**
     * The last path segment of a url or path, e.g. "a.mp3" for "http://h/x/a.mp3".
     */
    public static String getFileName(String url) {
        if (url == null) return null;
        int slash = url.lastIndexOf('/');
        return slash < 0 ? url : url.substring(slash + 1);
    }

    /**
     * Creates the file's parent folders when they are missing.
     */
    public static boolean createParentFile(File file) {
        File parent = file.getParentFile();
        return parent == null || parent.exists() || parent.mkdirs();
    }
}
