/*
 * Stores string values as files under an "ACache" folder in the app's cache directory, with one
 * file per key named by the key's hash code. put writes the value as UTF-8 bytes and replaces
 * whatever the file held. getAsString reads the whole file back and returns null when the file is
 * absent or a read throws.
 */
package com.telrilio.english.music;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 本地文件缓存：每个 key 一个文件，放在应用缓存目录的 ACache 下
 */
public class ACache {
    private final File mCacheDir;

    /**
     * Creates the folder up front so that put can open files inside it.
     */
    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    private File fileOf(String key) {
        // A key such as "abc" maps to a file named after "abc".hashCode(); a null key throws here.
        return new File(mCacheDir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length at open time, and the loop stops early at
            // end of stream so only the bytes actually read are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
