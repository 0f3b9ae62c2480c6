/*
 * A callback pair that reports whether saving a photo produced a file or failed.
 */
package com.melmemex.utils

import java.io.File

interface OnPhotoSaveListener {
    /**保存成功*/
    fun onPhotoSaveSuccess(file:File)
    /**保存失敗*/
    fun onPhotoSaveFail()
}
