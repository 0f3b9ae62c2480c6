/*
 * Each step starts another activity for a result, and handleActivityResult routes each result by
 * its request code. A photo goes through onPhoto, which either starts the crop or delivers the
 * file. photoFile and cropFile carry the expected output files across these round trips, which is
 * why they are saved with the instance state. After the activity is recreated,
 * onRestoreInstanceState must run before the result arrives. Gallery picks are first copied into
 * the photo folder, so the crop and the listener always get a file in this app's folder.
 */
package com.melmemex.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera or picks one from the gallery, optionally crops it to a square,
 * and hands the resulting file to the CropPhotoListener. The activity forwards onActivityResult
 * (handleActivityResult) and its instance state. Files live in the cache folder "photo", shared
 * through the FileProvider with authority "<package>.fileprovider" (res/xml/lib_photo_paths.xml).
 */
public class PhotoManager {
    /**
     * The three request codes keep the round trips apart; any other code falls through the switch
     * and is ignored.
     */
    private static final int REQUEST_TAKE_PHOTO = 1901;
    private static final int REQUEST_CHOOSE_PHOTO = 1902;
    private static final int REQUEST_CROP_PHOTO = 1903;
    private static final String KEY_PHOTO_FILE = "photo_manager_photo_file";
    private static final String KEY_CROP_FILE = "photo_manager_crop_file";

    private final Activity activity;
    private final boolean needCrop;
    private File photoFile;
    private File cropFile;
    private CropPhotoListener cropPhotoListener;

    public PhotoManager(Activity activity, boolean needCrop) {
        this.activity = activity;
        this.needCrop = needCrop;
    }

    public CropPhotoListener getCropPhotoListener() {
        return cropPhotoListener;
    }

    public void setCropPhotoListener(CropPhotoListener cropPhotoListener) {
        this.cropPhotoListener = cropPhotoListener;
    }

    public void takePhoto() {
        // The camera writes into this file instead of returning data, so the path is kept until
        // the result arrives and is saved by onSaveInstanceState.
        photoFile = newFile("jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a FileProvider content uri with temporary read and write grants, so
        // it can write into this app's cache folder.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(photoFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    public void choosePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are dropped without a callback, so the listener hears only about
        // success.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                // photoFile is null if the activity was recreated without onRestoreInstanceState;
                // then nothing is delivered.
                if (photoFile != null) onPhoto(photoFile);
                break;
            case REQUEST_CHOOSE_PHOTO:
                if (data != null && data.getData() != null) {
                    // The picked uri belongs to the gallery's provider. Copying it gives a file
                    // that this app's FileProvider can share with the crop activity.
                    File copy = copyToFile(data.getData());
                    if (copy != null) onPhoto(copy);
                }
                break;
            case REQUEST_CROP_PHOTO:
                if (cropFile != null) deliver(cropFile);
                break;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Only the paths are saved; the files themselves stay in the cache folder.
        if (photoFile != null) outState.putString(KEY_PHOTO_FILE, photoFile.getAbsolutePath());
        if (cropFile != null) outState.putString(KEY_CROP_FILE, cropFile.getAbsolutePath());
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        String photo = savedInstanceState.getString(KEY_PHOTO_FILE);
        String crop = savedInstanceState.getString(KEY_CROP_FILE);
        if (photo != null) photoFile = new File(photo);
        if (crop != null) cropFile = new File(crop);
    }

    private void onPhoto(File file) {
        if (needCrop) crop(file);
        else deliver(file);
    }

    private void crop(File source) {
        // The crop writes to a new file. On REQUEST_CROP_PHOTO, cropFile is delivered, not the
        // source.
        cropFile = newFile("jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriOf(source), "image/*");
        // These extras ask for a 1:1 crop scaled to 400 by 400 pixels, written as JPEG to
        // EXTRA_OUTPUT instead of being returned as data.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(cropFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    private void deliver(File file) {
        // The path argument is always the file's absolute path.
        if (cropPhotoListener != null) cropPhotoListener.cropSuccess(file, file.getAbsolutePath());
    }

    private File newFile(String extension) {
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        File folder = new File(dir, "photo");
        // mkdirs makes the photo folder on first use; its result is not checked here.
        folder.mkdirs();
        return new File(folder, System.currentTimeMillis() + "." + extension);
    }

    private Uri uriOf(File file) {
        // The authority must equal the one declared for the FileProvider. getUriForFile throws
        // IllegalArgumentException for a file outside its configured paths.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    /** The picked image, copied into the photo folder; null when it can't be read. */
    private File copyToFile(Uri uri) {
        File file = newFile("jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream may return null; then null is returned and onPhoto is skipped.
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return file;
        } catch (IOException e) {
            // A failed read or write also returns null, so the pick ends without a callback.
            return null;
        }
    }

    public interface CropPhotoListener {
        void cropSuccess(File file, String path);
    }
}
