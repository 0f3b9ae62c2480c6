/*
 * Each downloadFile call starts one OkHttp request and copies its body to disk on OkHttp's worker
 * thread. Every outcome reaches the listener through a Runnable posted to the main-thread Handler.
 * Each Runnable reads downloadListener only when it runs, so cancel, which clears the listener,
 * also silences callbacks that are already queued. call holds only the latest request, so cancel
 * stops that one.
 */
package com.melmemex.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melmemex.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one url into the app's cache folder "download" and reports progress, the file or the
 * failure to the DownloadListener on the main thread.
 */
public class DownloadManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadListener downloadListener;
    private Call call;

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void downloadFile(Context context, String url) {
        // HttpUrl.parse returns null for anything but a well-formed http or https url; that case
        // is reported through downloadFail instead of being thrown.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            fail(new IllegalArgumentException("not an http url: " + url));
            return;
        }
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        String name = FileUtils.getFileName(httpUrl.encodedPath());
        // The name is the last segment of the encoded path and stays percent-encoded. A path
        // ending in "/" gives an empty name, so the fallback "download" is used.
        final File file = new File(new File(dir, "download"), name.isEmpty() ? "download" : name);
        call = new OkHttpClient().newCall(new Request.Builder().url(httpUrl).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the throw for an
                // HTTP error status.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // If the folders can't be made, FileOutputStream throws and the failure is
                    // reported like any other IOException.
                    FileUtils.createParentFile(file);
                    // contentLength is -1 when the server sends no length; then total > 0 fails
                    // and no progress is posted.
                    long total = body.contentLength();
                    long done = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            // The percent is computed in long, so large files don't overflow: 8192
                            // of 200000 bytes gives 819200 / 200000 = 4.
                            if (total > 0) progress((int) (done * 100 / total));
                        }
                    }
                    // Success is posted only after both streams have closed, so the file is
                    // complete when the listener sees it.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadListener != null) downloadListener.downloadSuccess(file);
                        }
                    });
                } catch (IOException e) {
                    fail(e);
                }
            }
        });
    }

    /**
     * Stops the download; no callback follows.
     */
    public void cancel() {
        if (call != null) call.cancel();
        downloadListener = null;
    }

    private void progress(final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) downloadListener.onProgress(percent);
            }
        });
    }

    private void fail(final Throwable e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) downloadListener.downloadFail(e);
            }
        });
    }
}
