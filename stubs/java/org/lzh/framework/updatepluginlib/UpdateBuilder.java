// Stand-in of UpdatePlugin (org.lzh.framework.updatepluginlib): asks the configured update URL off the main thread and offers a newer version in a dialog.
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;

import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.model.Update;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class UpdateBuilder {

    private static final String TAG = "UpdateBuilder";

    private UpdateBuilder() {
    }

    public static UpdateBuilder create() {
        return new UpdateBuilder();
    }

    /** GETs UpdateConfig's URL on a worker thread; a version code above the installed one opens the dialog. */
    public void check() {
        final String url = UpdateConfig.getConfig().getUrl();
        final UpdateParser parser = UpdateConfig.getConfig().getUpdateParser();
        if (url == null || parser == null) {
            Log.w(TAG, "UpdateConfig has no url or parser: no update check");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Update update;
                try {
                    update = parser.parse(get(url));
                } catch (Exception e) {
                    Log.w(TAG, "update check failed", e);
                    return;
                }
                if (update == null || update.getVersionCode() <= AppUtils.getAppVersionCode()) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(update);
                    }
                });
            }
        }, "update-check").start();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IllegalStateException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void showDialog(final Update update) {
        final Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String title = "发现新版本" + (TextUtils.isEmpty(update.getVersionName()) ? "" : " " + update.getVersionName());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(update.getUpdateContent())
                .setCancelable(!update.isForced())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(update.getUpdateUrl())) {
                            // The stub hands the package URL to whatever app handles ACTION_VIEW,
                            // usually a browser; the library downloads the package itself and
                            // starts its installation.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(update.getUpdateUrl()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    }
                });
        if (!update.isForced()) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }
}
