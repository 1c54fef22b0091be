/*
 * Holds a label and an optional price that Gson maps from the JSON keys "label" and "price", and
 * makes the pair Parcelable so it can travel between Android components. The parcel constructor
 * must read fields in exactly the order writeToParcel writes them.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CentsPerKm(
    @SerializedName("label")
    val label: String?,
    @SerializedName("price")
    val price: PriceModel?
) : Parcelable {
    /**
     * The flag int is read before the price data, so a 0 yields a null price and no price bytes
     * are consumed.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else PriceModel.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        // Presence flag for the nullable price, followed by its own parcel data
        if (price == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            price.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CentsPerKm> {
        override fun createFromParcel(parcel: Parcel): CentsPerKm {
            return CentsPerKm(parcel)
        }

        override fun newArray(size: Int): Array<CentsPerKm?> {
            return arrayOfNulls(size)
        }
    }
}
