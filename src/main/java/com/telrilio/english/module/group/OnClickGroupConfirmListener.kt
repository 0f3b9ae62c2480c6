/*
 * Callback interface whose single method receives a GroupBuyActivityInfo that may be null.
 */
package com.telrilio.english.module.group

import com.telrilio.english.module.group.bean.GroupBuyActivityInfo

interface OnClickGroupConfirmListener {
    fun onClickGroupConfirm(groupBuyActivityInfo: GroupBuyActivityInfo?)
}
