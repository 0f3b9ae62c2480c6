/*
 * Holds a mini program id, a page url and a version type, and makes them Parcelable so they can
 * travel in Android intents and bundles.
 */
package com.telrilio.english.module.group.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.telrilio.english.BuildConfig

import kotlin.jvm.JvmField

data class MiniAppInfo(
        @SerializedName("mini_app_id")
        val appId: String?,
        val page_url: String?,
        /**
         * 微信小程序的版本类型
         * 0：release	正式版本
         * 1：trial	    体验版本
         * 2：develop	开发版本
         *
         * @return Mini program version type
         */
        val type: Int
) : Parcelable {

    /**
     * Chooses the version type from the build: a build type of "release" gives 0 (release), and
     * any other build type gives 2 (develop).
     */
    constructor(appId: String?, page_url: String?) : this(appId, page_url,
            if (BuildConfig.BUILD_TYPE == "release") 0 else 2)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The fields are written in the order appId, page_url, type, and the Parcel constructor below
     * must read them back in that same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(appId)
        dest.writeString(page_url)
        dest.writeInt(type)
    }

    constructor(source: Parcel) : this(source.readString(), source.readString(), source.readInt())

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MiniAppInfo> = object : Parcelable.Creator<MiniAppInfo> {
            override fun createFromParcel(source: Parcel): MiniAppInfo {
                return MiniAppInfo(source)
            }

            override fun newArray(size: Int): Array<MiniAppInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
