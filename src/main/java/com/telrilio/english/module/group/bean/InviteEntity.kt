/*
 * Bundles two nullable InviteInfo values, buy and register, into one Parcelable object.
 */
package com.telrilio.english.module.group.bean

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

data class InviteEntity(
    val buy : InviteInfo?,
    val register: InviteInfo?
) : Parcelable {
    /**
     * Both fields have the type InviteInfo, so reading them in reverse would not fail but would
     * silently swap buy and register. The order here must match writeToParcel.
     */
    constructor(source: Parcel) : this(
        source.readParcelable(InviteInfo::class.java.classLoader),
        source.readParcelable(InviteInfo::class.java.classLoader)) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(buy, 0)
        dest.writeParcelable(register, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InviteEntity> = object : Parcelable.Creator<InviteEntity> {
            override fun createFromParcel(source: Parcel): InviteEntity {
                return InviteEntity(source)
            }

            // Parcel calls this when it rebuilds arrays of this type, and arrayOfNulls leaves
            // every slot null to be filled afterwards.
            override fun newArray(size: Int): Array<InviteEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
