/*
 * Bundles the optional success, upgrade and unlocked-topic info into one Parcelable. Each part is
 * itself a Parcelable, and all three are written and read in one fixed order.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

data class CourseSummary(
        val successInfo :SuccessInfo?,  // 闯关成功的信息
        val upgradeInfo: UpgradeInfo?,  // 升级的信息
        val unlocktopicInfo : UnlockTopicInfo? // 新开启的信息
):Parcelable {
    /**
     * Each readParcelable uses that type's class loader to rebuild the nested object, and a null
     * written by writeParcelable comes back as null.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<SuccessInfo>(SuccessInfo::class.java.classLoader),
            source.readParcelable<UpgradeInfo>(UpgradeInfo::class.java.classLoader),
            source.readParcelable<UnlockTopicInfo>(UnlockTopicInfo::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(successInfo, 0)
        writeParcelable(upgradeInfo, 0)
        writeParcelable(unlocktopicInfo, 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourseSummary> = object : Parcelable.Creator<CourseSummary> {
            override fun createFromParcel(source: Parcel): CourseSummary = CourseSummary(source)
            override fun newArray(size: Int): Array<CourseSummary?> = arrayOfNulls(size)
        }
    }

}
