/*
 * Holds a booking as Gson maps it from the SerializedName keys, and carries it between Android
 * components through a Parcel. writeToParcel writes the fields in one fixed sequence, and
 * CREATOR.createFromParcel reads them back in that same sequence, so the two must change together.
 * IdModel values are written and read in place through their own writeToParcel and CREATOR, and
 * LocalDateTime values go through Java serialization.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalDateTime
import com.google.gson.annotations.SerializedName

data class BookingResponse(
    @SerializedName("id") val id: Int,
    @SerializedName("offer") val offer: IdModel,
    @SerializedName("buyGas") val buyGas: Boolean,
    @SerializedName("gasPrice") val gasPrice: String?,
    @SerializedName("dateCreated") val dateCreated: LocalDateTime,
    @SerializedName("locale") val locale: String,
    @SerializedName("lastUpdated") val lastUpdated: LocalDateTime,
    @SerializedName("cents") val cents: Int?,
    @SerializedName("destination") val destination: IdModel,
    @SerializedName("departure") val departure: IdModel,
    @SerializedName("pickupDay") val pickupDay: LocalDateTime,
    @SerializedName("pickupDate") val pickupDate: LocalDateTime,
    @SerializedName("returnDate") val returnDate: LocalDateTime
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BookingResponse> = object : Parcelable.Creator<BookingResponse> {
            override fun createFromParcel(parcel: Parcel) =
                BookingResponse(
                    parcel.readInt(),
                    IdModel.CREATOR.createFromParcel(parcel),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readSerializable() as LocalDateTime,
                    parcel.readString()!!,
                    parcel.readSerializable() as LocalDateTime,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    IdModel.CREATOR.createFromParcel(parcel),
                    IdModel.CREATOR.createFromParcel(parcel),
                    parcel.readSerializable() as LocalDateTime,
                    parcel.readSerializable() as LocalDateTime,
                    parcel.readSerializable() as LocalDateTime
                )

            override fun newArray(size: Int) = arrayOfNulls<BookingResponse?>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        offer.writeToParcel(dest, flags)
        // buyGas is sent as 1 or 0, and the creator treats any non-zero int as true.
        writeInt((if (buyGas) 1 else 0))
        writeString(gasPrice)
        writeSerializable(dateCreated)
        writeString(locale)
        writeSerializable(lastUpdated)
        // cents is nullable, so it gets a presence flag. For cents = 250, the inner let writes 1
        // and yields 250, which the outer writeInt then writes, giving 1, 250. For null, only a
        // single 0 is written. The creator reads the flag first and reads a value only when the
        // flag is non-zero.
        writeInt(cents?.let {
            writeInt(1)
            it
        } ?: 0)
        destination.writeToParcel(dest, flags)
        departure.writeToParcel(dest, flags)
        writeSerializable(pickupDay)
        writeSerializable(pickupDate)
        writeSerializable(returnDate)
    }

}
