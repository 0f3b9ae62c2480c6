/*
 * Holds a user id and a coin balance as two ints and passes them through a Parcel, reading and
 * writing them in the same order.
 */
package com.telrilio.english.module.user.bean

import android.os.Parcel
import android.os.Parcelable

data class UserCoinInfo(
        val user_id: Int,
        val balance: Int
): Parcelable {
    /**
     * Reads user_id then balance to match writeToParcel; reordering either side swaps the two
     * values.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(user_id)
        writeInt(balance)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserCoinInfo> = object : Parcelable.Creator<UserCoinInfo> {
            override fun createFromParcel(source: Parcel): UserCoinInfo = UserCoinInfo(source)
            override fun newArray(size: Int): Array<UserCoinInfo?> = arrayOfNulls(size)
        }
    }
}
