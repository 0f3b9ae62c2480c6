/*
 * Lazily builds one shared ExoPlayer SimpleCache over the repeater play-cache directory. It evicts
 * least recently used content once the cache passes 512 MiB, and each caller gets the same cache
 * object.
 */
package com.telrilio.english.music;

import android.util.Log;

import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.telrilio.english.module.repeater.RepeaterUtilsKt;

import java.io.File;

public class VideoCache {
    private static SimpleCache sDownloadCache;
    private static final String TAG="VideoCache";

    public static SimpleCache getInstance(){
        if(sDownloadCache ==null){
            File cache = RepeaterUtilsKt.getRepeaterPlayCacheDocument();
            Log.d(TAG, "PlayerWrapper() cache file:" + cache.getAbsolutePath());
            // 512 * 1024 * 1024L is 536,870,912 bytes; the final L makes the last multiply a long.
            sDownloadCache = new SimpleCache(cache, new LeastRecentlyUsedCacheEvictor(512 * 1024 * 1024L));
        }
        return sDownloadCache;
    }
}
