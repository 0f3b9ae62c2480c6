/*
 * Wraps two nullable GroupJoin records of the same type and makes the pair Parcelable, handing
 * each record to GroupJoin's own parcelling.
 */
package com.telrilio.english.module.group.bean

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

data class GroupEntity(
        /**已加入的团*/
        val team_joined : GroupJoin? ,
        /*已完成的团*/
        val team_finish: GroupJoin?) : Parcelable {
    /**
     * Both reads use the same type, so their order alone decides which field gets which record,
     * and it must match writeToParcel; a null written there comes back as null here. GroupJoin's
     * class loader lets readParcelable find its CREATOR.
     */
    constructor(source: Parcel) : this(
            source.readParcelable(GroupJoin::class.java.classLoader),
            source.readParcelable(GroupJoin::class.java.classLoader)) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(team_joined, 0)
        dest.writeParcelable(team_finish, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupEntity> = object : Parcelable.Creator<GroupEntity> {
            override fun createFromParcel(source: Parcel): GroupEntity {
                return GroupEntity(source)
            }

            override fun newArray(size: Int): Array<GroupEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
