// Stand-in of Logan (com.dianping.logan): appends log lines to a file per day in the app's files dir and hands a day's file to a SendLogRunnable.
package com.dianping.logan;

import android.util.Log;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Logan {

    private static final String TAG = "Logan";
    /** One thread writes and sends, so a send sees every line written before it. */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private Logan() {
    }

    /** Appends "time, type, thread, log" as one line to today's file. */
    public static void w(String log, int type) {
        final Date now = new Date();
        final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                + "\t" + type + "\t" + Thread.currentThread().getName() + "\t" + log + "\n";
        final File file = new File(logDir(), day(now));
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                    out.write(line);
                } catch (IOException e) {
                    Log.e(TAG, "write failed", e);
                }
            }
        });
    }

    /**
     * For each date ("yyyy-MM-dd", or longer such as "yyyy-MM-dd-HH-mm-ss", whose day is taken), hands a copy
     * of that day's log file to the runnable, when there is one.
     */
    public static void s(final String[] dates, final SendLogRunnable runnable) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (dates == null || runnable == null) {
                    return;
                }
                for (String date : dates) {
                    if (date == null) {
                        continue;
                    }
                    String day = date.length() > 10 ? date.substring(0, 10) : date;
                    File log = new File(logDir(), day);
                    if (!log.isFile()) {
                        continue;
                    }
                    File copy = new File(logDir(), day + ".send");
                    try {
                        copy(log, copy);
                    } catch (IOException e) {
                        Log.e(TAG, "copy failed", e);
                        continue;
                    }
                    runnable.setLogFile(copy);
                    runnable.run();
                }
            }
        });
    }

    private static File logDir() {
        File dir = new File(Utils.getApp().getFilesDir(), "logan");
        dir.mkdirs();
        return dir;
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
