/*
 * Lets a sign-activity record pass between Android components by writing its five Int fields into
 * a Parcel and rebuilding them. writeToParcel and the Parcel constructor must use the same field
 * order.
 */
package com.telrilio.english.module.user.bean

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class UserSignActivityInfo(
    val activity_id:Int,
    val duration:Int,
    val user_activity_status:Int,
    val dialog_level:Int,
    val is_receive:Int):Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them, so reordering either side
     * silently swaps values.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(activity_id)
        writeInt(duration)
        writeInt(user_activity_status)
        writeInt(dialog_level)
        writeInt(is_receive)
    }

    companion object {
        /**
         * Exposes CREATOR as a static field, which the Android Parcelable runtime looks up by
         * name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UserSignActivityInfo> =
            object : Parcelable.Creator<UserSignActivityInfo> {
                override fun createFromParcel(source: Parcel): UserSignActivityInfo =
                    UserSignActivityInfo(source)

                override fun newArray(size: Int): Array<UserSignActivityInfo?> = arrayOfNulls(size)
            }
    }

}
