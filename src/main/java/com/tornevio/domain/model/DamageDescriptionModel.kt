/*
 * Holds a nullable title and text named for Gson, and passes them through a Parcel as two strings
 * in a fixed order.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DamageDescriptionModel(
    @SerializedName("title")
    val title: String?,
    @SerializedName("text")
    val text: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(text)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DamageDescriptionModel> {
        override fun createFromParcel(parcel: Parcel): DamageDescriptionModel {
            // Kotlin evaluates arguments left to right, so the first string read becomes title,
            // matching the write order; either one may come back null.
            return DamageDescriptionModel(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<DamageDescriptionModel?> {
            return arrayOfNulls(size)
        }
    }
}
