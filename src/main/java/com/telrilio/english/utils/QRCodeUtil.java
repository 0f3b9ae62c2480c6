/*
 * Encodes a string as a QR code bitmap of the requested size, optionally stamps a logo in its
 * centre and optionally writes the result to a file. createQRImage builds the ZXing bit matrix and
 * turns it into black and white ARGB pixels. It passes the bitmap to addLogo when a logo is given
 * and saves it as JPEG when a path is given. Encoding or file errors yield null instead of a
 * bitmap.
 */
package com.telrilio.english.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Description 生成二维码的帮助类
 */
public class QRCodeUtil {
    /**
     * 创建二维码位图
     *
     * @param content        字符串内容
     * @param qr_code_width  位图宽, 单位:像素
     * @param qr_code_height 位图高, 单位:像素
     * @param logo           二维码图片的logo
     * @param filePath       用于存储二维码图片的文件路径
     */
    public static Bitmap createQRImage(String content, int qr_code_width, int qr_code_height, Bitmap logo, String filePath) {
        Bitmap qrBitmap = null;
        FileOutputStream foutput = null;
        try {
            if (TextUtils.isEmpty(content)) {
                return null;
            }

            // UTF-8 lets non-ASCII text be encoded, level L uses the least space for error
            // correction, and a zero margin drops the quiet zone around the code.
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);// 容错级别
            hints.put(EncodeHintType.MARGIN, 0);//边框的偏移
            /** 1. 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败 */
            BitMatrix matrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, qr_code_width, qr_code_height, hints);

            /** 2. 生成二维码图片 */
            int[] pixels = new int[qr_code_width * qr_code_height];
            // Pixels are stored row by row, so for a 300-pixel-wide code the module at x=5, y=2
            // lands at index 2*300+5 = 605; -1 is the int form of opaque white.
            for (int y = 0; y < qr_code_height; y++) {
                for (int x = 0; x < qr_code_width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * qr_code_width + x] = 0xff000000;// 黑色
                    } else {
                        pixels[y * qr_code_width + x] = -1;// 白色
                    }
                }
            }

            qrBitmap = Bitmap.createBitmap(qr_code_width, qr_code_height, Bitmap.Config.ARGB_8888);
            qrBitmap.setPixels(pixels, 0, qr_code_width, 0, 0, qr_code_width, qr_code_height);

            /** 3. 加入logo */
            if (logo != null) {
                qrBitmap = addLogo(qrBitmap, logo);
            }

            /** 4. 保存二维码 */
            if (filePath != null && !TextUtils.isEmpty(filePath)) {
                // The JPEG is written at quality 100 over any existing file; the stream is closed
                // in finally whether or not compress succeeds.
                foutput = new FileOutputStream(filePath);
                qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, foutput);
            }

        } catch (WriterException | IOException e) {
            e.printStackTrace();
            // On failure the bitmap built so far is recycled and null is returned.
            if (qrBitmap != null) {
                qrBitmap.recycle();
            }
            qrBitmap = null;

        } finally {
            try {
                if (foutput != null) {
                    foutput.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return qrBitmap;
    }

    /**
     * 二维码添加 图标LOGO
     *
     * @param qrBitmap 二维码图
     * @param logo     logo
     * @return Bitmap 二维码logo
     */
    private static Bitmap addLogo(Bitmap qrBitmap, Bitmap logo) {
        // Returns null for a missing or zero-sized code image, and the code image unchanged for a
        // missing or zero-sized logo.
        if (qrBitmap == null) {
            return null;
        } else if (logo == null) {
            return qrBitmap;
        }
        int width = qrBitmap.getWidth();
        int height = qrBitmap.getHeight();

        int logo_width = logo.getWidth();
        int logo_height = logo.getHeight();

        if ((width == 0) || (height == 0)) {
            return null;
        } else if ((logo_width == 0) || (logo_height == 0)) {
            return qrBitmap;
        }
        // Scale so the logo's width becomes one fifth of the code's width; e.g. a 500-pixel code
        // and a 200-pixel logo give 500/5/200 = 0.5, a 100-pixel logo. The height uses the same
        // factor, keeping the aspect ratio.
        float scaleFactor = width * 1.0f / 5 / logo_width;

        Bitmap bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(qrBitmap,0,0,null);
            // Scaling about the centre and drawing the logo centred in unscaled coordinates keeps
            // its centre on the code's centre after shrinking or enlarging.
            canvas.scale(scaleFactor,scaleFactor,width/2,height/2);
            canvas.drawBitmap(logo,(width-logo_width)/2,(height-logo_height)/2,null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            // Any drawing error returns null rather than the plain code image.
            bitmap = null;
            e.getStackTrace();
        }

        return bitmap;
    }

}
