/*
 * Wraps the group-code response; groupCodeInfo is nullable, so callers must handle its absence.
 */
package com.telrilio.english.module.wechatgroup.bean

data class ResultGroupCode(
        val groupCodeInfo: GroupCodeInfo?
)
