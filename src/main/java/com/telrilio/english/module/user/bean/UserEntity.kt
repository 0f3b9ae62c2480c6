package com.telrilio.english.module.user.bean

import com.google.gson.annotations.SerializedName

/**
 * The profile sections of user/user/get and user/user/loginv2. Each section is filled only when its
 * name is in the request's fields list; the capitalised names are the keys the server echoes.
 */
data class UserEntity(
    var userInfo: UserInfo?,
    var userTokenInfo: TokenInfo?,
    var userCoinInfo: UserCoinInfo?,
    @SerializedName("userAreaInfo")
    var areaInfo: AreaInfo?,
    var userBindingInfo: UserBindingInfo?,
    @SerializedName("UserProgressList")
    var userProgressList: List<UserProgressList>?,
    @SerializedName("UserStatusInfo")
    var userStatusInfo: UserStatusInfo?,
    @SerializedName("UserPermissionInfo")
    var userPermissionInfo: UserPermissionInfo?,
    var userSignActivityInfo: UserSignActivityInfo?
)
