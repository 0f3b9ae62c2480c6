/*
 * A single shared Consumer for HttpResult of QiniuUploadToken whose accept does nothing, even for
 * null.
 */
package com.telrilio.english.module.common

import com.telrilio.english.module.common.bean.QiniuUploadToken
import com.melmemex.netlibrary.HttpResult
import io.reactivex.functions.Consumer

/**
 * 支付同步的结果不做处理
 */
object PaySyncConsumer : Consumer<HttpResult<QiniuUploadToken>> {
    override fun accept(result: HttpResult<QiniuUploadToken>?) {
    }
}
