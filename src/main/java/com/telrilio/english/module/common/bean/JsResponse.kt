/*
 * Pairs an integer code and scence with optional message, payment, share and page payloads.
 */
package com.telrilio.english.module.common.bean

data class JsResponse(
    val code: Int,
    val scence: Int,
    val message: JSResult?,
    val payInfo: PayInfo?,
    val shareInfo: ShareInfo?,
    val pageInfo: PageInfo?
)
