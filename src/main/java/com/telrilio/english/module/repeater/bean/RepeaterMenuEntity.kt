/*
 * Carries one repeater level menu entry between Android components as a Parcelable. The Parcel
 * constructor reads the fields in the order that writeToParcel writes them.
 */
package com.telrilio.english.module.repeater.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 复读机级别菜单
 */
data class RepeaterMenuEntity(
        val id: Int,
        val name: String?,
        val photo: String?,
        //1：有权限
        val permission: Int?
) : Parcelable {
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(name)
        writeString(photo)
        // permission goes through writeValue and readValue, so a null survives the round trip.
        // writeInt could not carry a null.
        writeValue(permission)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RepeaterMenuEntity> = object : Parcelable.Creator<RepeaterMenuEntity> {
            override fun createFromParcel(source: Parcel): RepeaterMenuEntity = RepeaterMenuEntity(source)
            override fun newArray(size: Int): Array<RepeaterMenuEntity?> = arrayOfNulls(size)
        }
    }
}
