/*
 * Parcelable holder for a dialog message, its price and the dialog type, so it can travel in an
 * Intent or Bundle.
 */
package com.telrilio.english.module.business.bean

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class CetMessage(val msg: String?,
                      val price:Int,
                      val dialog_type:String/*活动类型优惠活动 1*/
                      ) : Parcelable {
    /**
     * Reads string, int, string in the same order writeToParcel writes them, so changing either
     * side alone misaligns every later field.
     */
    constructor(source: Parcel) : this(
            source.readString(),
      source.readInt(),
      source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(msg)
        writeInt(price)
        writeString(dialog_type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup needs.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CetMessage> = object : Parcelable.Creator<CetMessage> {
            override fun createFromParcel(source: Parcel): CetMessage = CetMessage(source)
            override fun newArray(size: Int): Array<CetMessage?> = arrayOfNulls(size)
        }
    }
}
