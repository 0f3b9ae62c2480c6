/*
 * Bundles one UserInfo with one UserPointOrderInfo; neither field may be null.
 */
package com.telrilio.english.module.study.bean

import com.telrilio.english.module.user.bean.UserInfo

data class ResultPrize(
    val userInfo: UserInfo,
    val userPointOrderInfo: UserPointOrderInfo
)
