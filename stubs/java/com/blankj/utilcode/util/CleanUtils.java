// Stand-in of blankj utilcode's CleanUtils: replaces the class of utilcodex 1.30.6 with the members the app calls (incl. cleanCustomDir(File), which 1.30.x lacks).
package com.blankj.utilcode.util;

import java.io.File;

public final class CleanUtils {

    private CleanUtils() {
    }

    /** Empties the app's internal cache dir. */
    public static boolean cleanInternalCache() {
        return FileUtils.deleteAllInDir(Utils.getApp().getCacheDir());
    }

    /** Empties the app's internal files dir. */
    public static boolean cleanInternalFiles() {
        return FileUtils.deleteAllInDir(Utils.getApp().getFilesDir());
    }

    /** Empties the app's external cache dir, when there is one. */
    public static boolean cleanExternalCache() {
        File dir = Utils.getApp().getExternalCacheDir();
        return dir != null && FileUtils.deleteAllInDir(dir);
    }

    /** Empties dir, keeping the dir itself. */
    public static boolean cleanCustomDir(String dirPath) {
        return FileUtils.deleteAllInDir(dirPath);
    }

    public static boolean cleanCustomDir(File dir) {
        return FileUtils.deleteAllInDir(dir);
    }
}
