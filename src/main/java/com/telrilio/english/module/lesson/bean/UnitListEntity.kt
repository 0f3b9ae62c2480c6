/*
 * Bundles a part, a theme, its topic list and an optional theme status into one Parcelable value.
 * writeToParcel writes these field by field, and the Parcel constructor, reached through CREATOR,
 * reads them back in the same order.
 */
package com.telrilio.english.module.lesson.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 请求单元的数据
 */
data class UnitListEntity(val partInfo: PartInfo,
                          val themeInfo: ThemeInfo,
                          val topicList: List<TopicList>,
                          val themeStatusInfo: ThemeStatusInfo? = null
) :
        Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. If the part, theme or topic
     * list comes back null, the !! throws, while a null theme status is kept as null.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<PartInfo>(PartInfo::class.java.classLoader)!!,
            source.readParcelable<ThemeInfo>(ThemeInfo::class.java.classLoader)!!,
            source.createTypedArrayList(TopicList.CREATOR)!!,
            source.readParcelable<ThemeStatusInfo>(ThemeStatusInfo::class.java.classLoader)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(partInfo, 0)
        writeParcelable(themeInfo, 0)
        writeTypedList(topicList)
        writeParcelable(themeStatusInfo, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UnitListEntity> = object : Parcelable.Creator<UnitListEntity> {
            override fun createFromParcel(source: Parcel): UnitListEntity = UnitListEntity(source)
            override fun newArray(size: Int): Array<UnitListEntity?> = arrayOfNulls(size)
        }
    }
}
