/*
 * Holds a display string for a price and a cents value, both nullable strings, read from JSON by
 * Gson and passed between Android components as a Parcelable.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PriceModel(
    @SerializedName("priceDisplay") val priceDisplay: String?,
    @SerializedName("cents") val cents: String?
): Parcelable {
    companion object CREATOR : Parcelable.Creator<PriceModel> {
        override fun createFromParcel(parcel: Parcel): PriceModel {
            // The order must match writeToParcel, priceDisplay then cents; if the two sides
            // disagree, the two values swap.
            return PriceModel(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<PriceModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(priceDisplay)
        dest.writeString(cents)
    }
}
