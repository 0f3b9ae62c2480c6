/*
 * Gson fills uploadTokenInfo from the JSON key qiniuUploadTokenInfo, not from the property name.
 */
package com.telrilio.english.module.common.bean

import com.google.gson.annotations.SerializedName

data class QiniuUploadToken(@SerializedName("qiniuUploadTokenInfo") val uploadTokenInfo: QiniuUploadTokenInfo?)
