/*
 * Decodes a Base64 image string into a bitmap, writes it as a PNG into the public DCIM directory,
 * and reports the outcome through an optional OnPhotoSaveListener. getBase64FromWebView takes the
 * text between the first and second comma of its input, which can then be passed to the saver.
 */
package com.melmemex.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.text.TextUtils
import android.util.Base64

import com.blankj.utilcode.util.ImageUtils

import java.io.File
import java.util.UUID

/**保存Base64圖片
 * @param onPhotoSaveListener 保存圖片回調 */
fun saveBase64Image(imageBase64:String?, onPhotoSaveListener: OnPhotoSaveListener?=null){
    if (!TextUtils.isEmpty(imageBase64)){
        // Malformed Base64 gives null instead of throwing, so that input also ends in
        // onPhotoSaveFail.
        val byteArray = try { Base64.decode(imageBase64, Base64.DEFAULT) } catch (e: IllegalArgumentException) { null }
        val bitmap = byteArray?.let { BitmapFactory.decodeByteArray(it, 0, it.size) };
        if (bitmap!= null){
            val file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            if (!file.exists()){
                file.mkdir()
            }
            // A random UUID name keeps each save from overwriting an earlier file.
            val fileName = "${UUID.randomUUID()}.png"
            val fileImage = File(file, fileName)
            val result = ImageUtils.save(bitmap, fileImage, Bitmap.CompressFormat.PNG, true)
            if (result){
                onPhotoSaveListener?.onPhotoSaveSuccess(fileImage)
            }else{
                onPhotoSaveListener?.onPhotoSaveFail()
            }

        }else{
            onPhotoSaveListener?.onPhotoSaveFail()
        }
    }else{
        onPhotoSaveListener?.onPhotoSaveFail()
    }
}
/**獲取WebView圖片Base64*/
fun getBase64FromWebView(imageExtra:String?):String?{
    var base64:String?=null
    if (imageExtra != null){
        // For "a,b,c" this returns "b"; with no comma, getOrNull(1) returns null.
        val temp = imageExtra.split(",")
        base64 = temp.getOrNull(1)
    }
    return base64
}
