/*
 * Carries the parameters of a bookings request, all nullable, with Gson keys and Parcel support;
 * pickupDay is sent under the key pickupDate. fuel and insurance are var, so they can change after
 * construction. Each field is parceled as an int flag, followed by its value only when the field
 * is present. The creator reads the fields in the same order, so writer and reader must stay in
 * step.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BookingsRequest(
    @SerializedName("departure") val departure: Int?,
    @SerializedName("destination") val destination: Int?,
    @SerializedName("fuel") var fuel: Int?,
    @SerializedName("insurance") var insurance: Int?,
    @SerializedName("offer") val offer: Int?,
    @SerializedName("pickupDate") val pickupDay: Long?,
    @SerializedName("products") val products: List<Int>?,
    @SerializedName("returnDate") val returnDate: Long?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BookingsRequest> = object : Parcelable.Creator<BookingsRequest> {
            override fun createFromParcel(parcel: Parcel) = BookingsRequest(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) {
                    val count = parcel.readInt()
                    MutableList<Int>(count) {
                        parcel.readInt()
                    }
                } else {
                    null
                },
                if (parcel.readInt() != 0) parcel.readLong() else null
            )

            override fun newArray(size: Int) = arrayOfNulls<BookingsRequest?>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // let returns the Unit from writeInt, which is non-null, so the elvis branch runs only
        // when the field itself is null.
        departure?.let {
            writeInt(1)
            writeInt(it)
        } ?: writeInt(0)
        destination?.let {
            writeInt(1)
            writeInt(it)
        } ?: writeInt(0)
        fuel?.let {
            writeInt(1)
            writeInt(it)
        } ?: writeInt(0)
        insurance?.let {
            writeInt(1)
            writeInt(it)
        } ?: writeInt(0)
        offer?.let {
            writeInt(1)
            writeInt(it)
        } ?: writeInt(0)
        // The flag is still an int, but the value goes through writeLong, and the creator mirrors
        // this with readInt, then readLong.
        pickupDay?.let {
            writeInt(1)
            writeLong(it)
        } ?: writeInt(0)
        // The list is written as flag, size, then each element: [4, 7] becomes 1, 2, 4, 7. The
        // creator reads the count and fills a MutableList of that many ints. An empty list gives
        // 1, 0 and comes back as an empty list, not null.
        products?.let {
            writeInt(1)
            writeInt(it.size)
            it.forEach { value -> writeInt(value) }
        } ?: writeInt(0)
        returnDate?.let {
            writeInt(1)
            writeLong(it)
        } ?: writeInt(0)
    }
}
