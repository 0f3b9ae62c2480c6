/*
 * Uploads a local file to Qiniu storage and emits the URL of the stored object. It first fetches
 * an upload token of the requested type through CommonModel. If that result succeeds, it puts the
 * file under a fresh random key, emits the domain, a slash and the stored key, and then completes.
 * A failed token result becomes an APiException error, and a failed upload becomes an error
 * carrying Qiniu's message. The File overload delegates to the path version with the file's
 * absolute path.
 */
package com.telrilio.english.module.common

import android.text.TextUtils
import com.melmemex.netlibrary.APiException
import com.melmemex.netlibrary.HttpResult
import com.melmemex.netlibrary.transformer.RxSchedulerHelper
import com.telrilio.english.module.common.bean.QiniuUploadToken
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import org.json.JSONObject
import java.io.File
import java.util.UUID

/*
 * 上传文件
 *
 * @param filePath 图片本地路径
 * @param uploadType 上传类型 1公开图片；
 *                   2私有图片
 * @return 图片网络路径
 */
fun upload(filePath: String, uploadType: Int): Observable<String> {

    return CommonModel.getQinIuToken(uploadType)
            .compose<HttpResult<QiniuUploadToken>>(RxSchedulerHelper.io_main<HttpResult<QiniuUploadToken>>())
            .flatMap { result ->
                if (result.isSuccess) {
                    // A missing uploadTokenInfo gives a null token, which is handed to
                    // UploadManager as it is.
                    val token = result.result.uploadTokenInfo?.token
                    Observable.create(ObservableOnSubscribe<String> { emitter ->
                        val uploadManager = UploadManager()
                        // A random UUID keeps keys from clashing between uploads, and the .jpg
                        // suffix is added whatever the real file type is.
                        val uniqueKey = UUID.randomUUID().toString() + ".jpg"

                        // The trailing null is the upload-options argument, so no options are
                        // passed.
                        uploadManager.put(filePath, uniqueKey, token, object : UpCompletionHandler {
                            override fun complete(key: String?, info: ResponseInfo, jsonObject: JSONObject?) {
                                if (info.isOK) {
                                    // When Qiniu reports no key, the locally generated key is used
                                    // instead; for example, domain d and key k.jpg give d/k.jpg.
                                    if (TextUtils.isEmpty(key)) {
                                        emitter.onNext(result.result.uploadTokenInfo?.domain + "/" + uniqueKey)
                                    } else {
                                        emitter.onNext(result.result.uploadTokenInfo?.domain + "/" + key)
                                    }
                                    emitter.onComplete()
                                } else {
                                    // info.error holds Qiniu's failure text, and it reaches the
                                    // subscriber wrapped in a plain Exception.
                                    emitter.onError(Exception(info.error))
                                }
                            }
                        }, null)
                    })
                } else {
                    // A failed token response becomes an error with the server's code and message,
                    // so no upload is attempted.
                    Observable.error(APiException(result.code, result.message))
                }
            }.compose(RxSchedulerHelper.io_main())


}

/**
 * 上传文件
 */
fun upload(file: File, uploadType: Int): Observable<String> {

    return upload(file.absolutePath, uploadType)
}
