/*
 * Parcelable descriptor of a playable audio source, holding a path, a type and a mutable
 * completion flag. The type is 1 for a file path and 2 when built by fromAssert. Instances come
 * only from the fromFile and fromAssert factories or from a Parcel.
 */
package com.telrilio.english.player

import android.os.Parcel
import android.os.Parcelable
import java.io.File

class Audio private constructor( val path: String,  val audioFileType: Int = 1, var isPlayCompeleted: Boolean = false) : Parcelable {

	constructor(source: Parcel) : this(
			source.readString()!!,
			source.readInt(),
			1 == source.readInt()
	)

	/**
	 * The field order must match the Parcel constructor, and the flag is written as 1 or 0.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
		writeString(path)
		writeInt(audioFileType)
		writeInt((if (isPlayCompeleted) 1 else 0))
	}

	override fun describeContents() = 0

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<Audio> = object : Parcelable.Creator<Audio> {
			override fun createFromParcel(source: Parcel): Audio = Audio(source)
			override fun newArray(size: Int): Array<Audio?> = arrayOfNulls(size)
		}

		@JvmStatic
		fun fromFile(path: String): Audio {
			return Audio(path)
		}

		@JvmStatic
		fun fromFile(file: File): Audio {
			return Audio(file.absolutePath)
		}

		@JvmStatic
		fun fromAssert(path: String): Audio {
			return Audio(path, 2)
		}
	}
}
