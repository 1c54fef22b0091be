/*
 * Wraps one non-null day string, mapped from JSON by Gson and parceled as that single string.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Time(
    @SerializedName("day") val day: String
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(day)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Time> {
        override fun createFromParcel(parcel: Parcel): Time {
            // If the stored string is null, !! throws NullPointerException rather than building a
            // Time with a null day.
            return Time(
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Time?> {
            return arrayOfNulls(size)
        }
    }
}
