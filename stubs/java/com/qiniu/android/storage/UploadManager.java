// Stand-in of the Qiniu upload SDK (its default configuration asks Qiniu's own hosts where to upload, which can't be
// reached here): put() posts the file as Qiniu's form upload does (multipart fields token, key, file) to the upload
// URL that the program's start sets once (the stand-in server's /files/upload) and answers on the main thread. With no
// URL set, every upload fails.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;
import com.qiniu.android.http.ResponseInfo;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import org.json.JSONObject;

public final class UploadManager {
    private static volatile String uploadUrl;

    /** The setting of where uploads go (the stand-in server's /files/upload), set once at the program's start. */
    public static void setUploadUrl(String url) {
        uploadUrl = url;
    }

    public UploadManager() {
    }

    public void put(String filePath, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        new Thread(() -> {
            ResponseInfo info;
            JSONObject json = null;
            String answeredKey = key;
            try {
                if (uploadUrl == null) throw new IllegalStateException("no upload host configured");
                String boundary = "----" + UUID.randomUUID();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                field(body, boundary, "token", null, token == null ? new byte[0] : token.getBytes(StandardCharsets.UTF_8));
                if (key != null) field(body, boundary, "key", null, key.getBytes(StandardCharsets.UTF_8));
                File file = new File(filePath);
                field(body, boundary, "file", file.getName(), Files.readAllBytes(file.toPath()));
                body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                HttpURLConnection c = (HttpURLConnection) new URL(uploadUrl).openConnection();
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                try (OutputStream out = c.getOutputStream()) { body.writeTo(out); }
                int status = c.getResponseCode();
                InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                if (in != null) try (InputStream i = in) { i.transferTo(answer); }
                json = new JSONObject(answer.toString("UTF-8"));
                answeredKey = json.optString("key", key);
                info = new ResponseInfo(status, status == 200 ? null : json.optString("error", "upload failed"));
            } catch (Exception e) {
                info = new ResponseInfo(-1, String.valueOf(e.getMessage()));
            }
            ResponseInfo done = info;
            JSONObject response = json;
            String doneKey = answeredKey;
            new Handler(Looper.getMainLooper()).post(() -> handler.complete(doneKey, done, response));
        }, "qiniu-upload").start();
    }

    private static void field(ByteArrayOutputStream body, String boundary, String name, String fileName, byte[] value) throws java.io.IOException {
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream") + "\r\n\r\n";
        body.write(head.getBytes(StandardCharsets.UTF_8));
        body.write(value);
        body.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }
}
