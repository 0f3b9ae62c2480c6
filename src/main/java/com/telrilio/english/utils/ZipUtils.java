/*
 * Extracts a zip with ZipFile into a destination directory, checks each entry's path with
 * checkEntryPath before creating anything for it, copies data in 2 KB chunks, and reports through
 * an optional UnZipListener. The finally block closes whatever streams are still open and deletes
 * the source archive, whether extraction succeeded or failed. The Completable overload wraps the
 * listener version: success becomes onComplete and any exception becomes onError. Extraction runs
 * only on subscription, on the thread the subscription happens on.
 */
package com.telrilio.english.utils;

import com.blankj.utilcode.util.FileUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压文件
 */

public class ZipUtils {
    public interface UnZipListener {
        void onUnZipSuccess(File destFile);

        void onUnZipError(Throwable throwable);
    }

    /**
     * Resolves both paths canonically and accepts only the base itself or paths under the base
     * plus a separator, so an entry such as "../a" throws an IOException.
     */
    private static void checkEntryPath(File target, String basePath) throws IOException {
        String base = new File(basePath + File.separator).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String path = target.getCanonicalPath();
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("zip entry outside of target dir: " + target.getPath());
        }
    }

    /**
     * listener may be null, in which case success and failure are both silent.
     */
    public static void unZip(String srcFile, String destPath, UnZipListener listener) {
        ZipFile zipFile = null;
        FileOutputStream os = null;
        InputStream is = null;
        try {
            zipFile = new ZipFile(srcFile);
            File destFile = new File(destPath);
            // 得到目录中的条目
            for (Enumeration<?> entries = zipFile.entries(); null != entries
                    && entries.hasMoreElements(); ) {

                // 获取zip文件中的条目
                ZipEntry entry = (ZipEntry) entries.nextElement();

                // 形成zip文件在系统中的对应文件实例
                File file = new File(destFile, entry.getName());
                // The check runs before this entry creates any directory or file, so an escaping
                // entry reaches onUnZipError without writing outside destPath. Entries handled
                // earlier stay in place.
                checkEntryPath(file, destFile.getPath());

                if (entry.isDirectory()) {

                    // 若是目录，则建立之
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else {

                    // 若是文件，打开一个和文件条目相关联的输出流
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                    }

                    // os and is are reassigned for each entry and closed at the end of the loop
                    // body. If a copy fails partway, the finally block closes the pair that is
                    // still open.
                    os = new FileOutputStream(file);

                    // 打开一个和输出文件关联的输入流
                    is = zipFile.getInputStream(entry);
                    byte[] buf = new byte[2048];
                    int i;
                    while ((i = is.read(buf)) != -1) {
                        os.write(buf, 0, i);
                        // Flushes after every 2 KB chunk written.
                        os.flush();
                    }
                    is.close();
                    os.close();
                }
            }
            zipFile.close();

            // 调用听者成功方法
            if (listener != null) {
                // Called only after every entry has been written and the archive has been closed.
                listener.onUnZipSuccess(destFile);
            }
        } catch (final Exception e) {

            // 调用听者失败方法
            if (listener != null) {
                // Receives any exception, including the IOException thrown by checkEntryPath for
                // an escaping entry.
                listener.onUnZipError(e);
            }
        } finally {

            // 关闭流
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipFile != null) {
                try {
                    // Also runs after the close on the success path; closing a ZipFile that is
                    // already closed has no effect.
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The source is deleted even after a failure, so the same archive cannot be extracted
            // a second time.
            FileUtils.delete(srcFile);
        }
    }

    public static Completable unZip(final String zipPath, final String zipOutPath) {
        // The Completable is lazy. A second subscription runs unZip again, but the source has
        // already been deleted, so new ZipFile fails and the error goes to onError.
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter CompletableEmitter) {
                ZipUtils.unZip(zipPath, zipOutPath, new UnZipListener() {
                    @Override
                    public void onUnZipSuccess(File destFile) {
                        // destFile is ignored; completion carries no value.
                        CompletableEmitter.onComplete();
                    }

                    @Override
                    public void onUnZipError(Throwable throwable) {
                        CompletableEmitter.onError(throwable);
                    }
                });
            }
        });
    }
}
