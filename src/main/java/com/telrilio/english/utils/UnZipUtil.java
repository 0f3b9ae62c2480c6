/*
 * Extracts a zip archive into an output directory and reports the outcome through IUnzipCallback.
 * unZip1 reads entries one after another with ZipInputStream, and UnZip2 walks the central
 * directory of a ZipFile. Both first run checkZipFile, pass each entry's target through
 * checkEntryPath so nothing can land outside the output directory, create folders and files, and
 * copy data in 1 KB chunks. On an exception they call onError and delete the output directory.
 * Then, in finally, they call onFinish whether or not an error occurred, and they delete the zip.
 */
package com.telrilio.english.utils;

import com.blankj.utilcode.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 解压zip包
 */

public class UnZipUtil {
    /**
     * Adds up the uncompressed entry sizes. ZipEntry.getSize returns -1 when a size is unknown,
     * and an IOException stops the loop and returns the partial sum.
     */
    private static long getZipSize(String zipPath) {
        long size = 0;
        ZipFile f;
        try {
            f = new ZipFile(zipPath);
            Enumeration<?> entries = f.entries();
            while (entries.hasMoreElements()) {
                size += ((ZipEntry) entries.nextElement()).getSize();
            }
        } catch (IOException e) {
        }
        return size;
    }

    /**
     * Both paths are made canonical, which resolves ".." and symbolic links. The target must equal
     * the base or start with the base plus a separator, so a sibling such as "/data/out2" does not
     * match "/data/out". An entry "../x" under "/data/out" resolves to "/data/x" and throws.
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
     * A missing archive triggers onError with the path and returns false; the callers then send a
     * second onError and return without calling onFinish.
     */
    private static boolean checkZipFile(String zipPath, IUnzipCallback iUnzipCallback) {
        if (!FileUtils.isFileExists(zipPath)) {
            iUnzipCallback.onError("资源不存在 " + zipPath);
            FileUtils.delete(zipPath);
            return false;
        }

        return true;
    }


    public interface IUnzipCallback {
        void onFinish();

        void onError(String error);
    }

    /**
     * @param zipPath    zip压缩包路径
     * @param outPutPath 解压到当前文件夹
     */
    public static void unZip1(String zipPath, String outPutPath, IUnzipCallback iUnzipCallback) {
        if (!checkZipFile(zipPath, iUnzipCallback)) {
            FileUtils.delete(outPutPath);
            iUnzipCallback.onError("文件不存在");
            return;
        }

        ZipInputStream is = null;
        try {
            is = new ZipInputStream(new FileInputStream(zipPath));

            //确保存在数据
            if (is.available() == 0) {
                iUnzipCallback.onError("ZipInputStream error");
                FileUtils.delete(outPutPath);
                return;
            }
            ZipEntry entry;
            while ((entry = is.getNextEntry()) != null) {
                String zipEntryName = entry.getName();
                if (entry.isDirectory()) {

                    // 文件夹，解压出一个文件夹
                    String fileName = zipEntryName.substring(0, zipEntryName.length() - 1);
                    String path = outPutPath + File.separator + fileName;
                    File folder = new File(path);
                    checkEntryPath(folder, outPutPath);
                    folder.mkdirs();

                } else {
                    File file = new File(outPutPath + "/" + zipEntryName);
                    checkEntryPath(file, outPutPath);
                    // Parent folders are created here because a file entry can come before its
                    // directory entry, or without one.
                    if (!file.exists()) {
                        (file.getParentFile()).mkdirs();
                        file.createNewFile();
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    try {
                    byte[] buffer = new byte[1024];
                    int readLength;

                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive, so each file gets only its own bytes.
                    while ((readLength = is.read(buffer)) != -1) {
                        bos.write(buffer, 0, readLength);
                    }
                    // Closes the current entry before the next getNextEntry call moves the stream
                    // forward.
                    is.closeEntry();
                    } finally {
                        bos.close();
                    }
                }
            }

        } catch (Exception e) {
            iUnzipCallback.onError(e.getMessage());
            // Files already extracted before the failure are removed together with the output
            // directory.
            FileUtils.delete(outPutPath);

        } finally {
            try {
                // Runs after success and also after onError, so callers can see onError followed
                // by onFinish for a single call.
                iUnzipCallback.onFinish();
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                iUnzipCallback.onError(e.getMessage());
            } finally {
                // The zip is deleted in the innermost finally, so it goes even when closing the
                // stream throws.
                FileUtils.deleteFile(zipPath);
            }
        }
    }

    /***
     * @param zipPath       zip文件路径
     * @param ouputPath     zip输出路径
     * @param iUnzipCallback    zip解压结果回调
     */
    public static void UnZip2(String zipPath, String ouputPath, IUnzipCallback iUnzipCallback) {
        // 先校验zip文件是否存在
        if (!checkZipFile(zipPath, iUnzipCallback)) {
            FileUtils.delete(ouputPath);
            iUnzipCallback.onError("文件不存在");
            return;
        }
        BufferedInputStream bin = null;
        ZipFile zf = null;
        try {
            File source = new File(zipPath);

            //首先创建ZipFile指向磁盘上的zip文件
            zf = new ZipFile(source);
            // ZipFile lists entries from the archive's central directory rather than reading them
            // in stream order.
            Enumeration<?> entries = zf.entries();//返回zip文件里所有文件的条目

            //每一个条目都是一个zipEntry
            ZipEntry entry;
            int k;

            while (entries.hasMoreElements()) {
                entry = ((ZipEntry) entries.nextElement());
                String zipEntryName = entry.getName();
                if (entry.isDirectory()) {

                    // 文件夹，解压出一个文件夹
                    String fileName = zipEntryName.substring(0, zipEntryName.length() - 1);
                    String path = ouputPath + File.separator + fileName;
                    File folder = new File(path);
                    checkEntryPath(folder, ouputPath);
                    folder.mkdirs();

                } else {
                    File file = new File(ouputPath + "/" + zipEntryName);
                    checkEntryPath(file, ouputPath);
                    if (!file.exists()) {
                        (file.getParentFile()).mkdirs();
                        file.createNewFile();
                    }
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                    try {
                    // Each file entry opens its own input stream from zf, and bin keeps only the
                    // most recent one.
                    bin = new BufferedInputStream(zf.getInputStream(entry));
                    byte[] b = new byte[1024];
                    while ((k = bin.read(b)) != -1) {
                        out.write(b, 0, k);
                    }
                    } finally {
                        out.close();
                    }
                }
            }
        } catch (Exception e) {
            iUnzipCallback.onError(e.getMessage());
            FileUtils.delete(ouputPath);

        } finally {
            try {
                iUnzipCallback.onFinish();
                // Closes the last entry stream and then the archive, before the zip is deleted
                // below.
                if (bin != null) bin.close();
                if (zf != null) zf.close();
            } catch (Exception e) {
                iUnzipCallback.onError(e.getMessage());
            } finally {
                FileUtils.delete(zipPath);
            }
        }
    }
}
