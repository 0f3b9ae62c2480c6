package com.telrilio.english.module.user.bean

import com.google.gson.annotations.SerializedName

/**
 * Result of user/user/permission.
 */
data class ResultUserPermissionInfo(
    @SerializedName("UserPermissionInfo")
    val userPermissionInfo: UserPermissionInfo?
)
