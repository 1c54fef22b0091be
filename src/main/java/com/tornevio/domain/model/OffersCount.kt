/*
 * Holds three nullable offer counts under the JSON keys oneEuro, special and standard, and parcels
 * them in that fixed order. Each count is written as a presence flag, 0 for null and 1 for
 * present, followed by the value only when present. A null count therefore takes one int and a
 * present count takes two; for example (3, null, 5) is written as 1, 3, 0, 1, 5.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OffersCount(@SerializedName("oneEuro") val oneEuro: Int?,
                       @SerializedName("special") val special: Int?,
                       @SerializedName("standard") val standard: Int?) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if(oneEuro == null){
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(oneEuro)
        }
        if(special == null){
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(special)
        }
        if(standard == null){
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(standard)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<OffersCount> = OffersCountCreator()
    }

    class OffersCountCreator : Parcelable.Creator<OffersCount> {
        override fun createFromParcel(parcel: Parcel): OffersCount {
            // Each flag decides whether the next int is consumed as the value, so the three blocks
            // must stay in the same order as in writeToParcel.
            return OffersCount(
                if(parcel.readInt() == 0){
                    null
                } else {
                    parcel.readInt()
                },
                if(parcel.readInt() == 0){
                    null
                } else {
                    parcel.readInt()
                },
                if(parcel.readInt() == 0){
                    null
                } else {
                    parcel.readInt()
                }
            )
        }

        override fun newArray(size: Int): Array<OffersCount?> {
            return arrayOfNulls(size)
        }
    }
}
