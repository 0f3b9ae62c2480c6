package com.telrilio.english.module.user.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * The user's profile. gender: 1 男, 2 女, 0 unknown. feedbackStatus: 0 screenshot feedback on, 1
 * off. bind_status is a comma-separated list of bound login types, "2" being WeChat.
 */
data class UserInfo(
    val id: String?,
    val uuid: String?,
    var mobile: String?,
    var nickname: String?,
    var avatar: String?,
    var gender: Int?,
    var year: String?,
    val permission: String?,
    var feedbackStatus: Int?,
    var bind_status: String?
) : Parcelable {

    /**
     * Derived from bind_status, so it follows every change of the bound types.
     */
    val isBindWeChat: Boolean?
        get() = bind_status?.split(",")?.contains("2")

    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(uuid)
        writeString(mobile)
        writeString(nickname)
        writeString(avatar)
        writeValue(gender)
        writeString(year)
        writeString(permission)
        writeValue(feedbackStatus)
        writeString(bind_status)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserInfo> = object : Parcelable.Creator<UserInfo> {
            override fun createFromParcel(source: Parcel): UserInfo = UserInfo(source)
            override fun newArray(size: Int): Array<UserInfo?> = arrayOfNulls(size)
        }
    }
}
