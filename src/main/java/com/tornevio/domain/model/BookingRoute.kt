/*
 * Holds the display strings of one booking route, each of them nullable, for Gson mapping and
 * Parcel transfer.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BookingRoute(
    @SerializedName("rentalcompany") val rentalcompany: String?,
    @SerializedName("departure") val departure: String?,
    @SerializedName("destination") val destination: String?,
    @SerializedName("vehicle") val vehicle: String?,
    @SerializedName("price") val price: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BookingRoute> = object : Parcelable.Creator<BookingRoute> {
            override fun createFromParcel(parcel: Parcel) = BookingRoute(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<BookingRoute?>(size)
        }
    }

    override fun describeContents() = 0

    /**
     * The five strings are written in declaration order, which is the order the creator reads them
     * back. Adding or reordering a field means changing both places. writeString accepts null, and
     * readString gives it back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(rentalcompany)
        writeString(departure)
        writeString(destination)
        writeString(vehicle)
        writeString(price)
    }

}
