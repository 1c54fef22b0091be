/*
 * Holds a phone number and its country code, both nullable, mapped from JSON keys by Gson and
 * passed between Android components as a Parcelable.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PhoneModel(
    @SerializedName("number") val number: String?,
    @SerializedName("countryCode") val countryCode: String?
): Parcelable {
    companion object CREATOR : Parcelable.Creator<PhoneModel> {
        override fun createFromParcel(parcel: Parcel): PhoneModel {
            // Reads number first, then countryCode, matching the order writeToParcel writes them;
            // swapping either side swaps the two values.
            return PhoneModel(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<PhoneModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(number)
        dest.writeString(countryCode)
    }
}
