/*
 * Carries an offer group's start and end timestamps plus offer and target-thing ids, mapped from
 * JSON by Gson field names and passed between Android components as a Parcelable. writeToParcel
 * and createFromParcel must handle the fields in the same order: end date, start date, then each
 * nullable Long after an int presence flag.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalDateTime
import com.google.gson.annotations.SerializedName

data class OfferGroupDto(
    @field:SerializedName("endDate") val endDate: LocalDateTime?,
    @field:SerializedName("startDate") val startDate: LocalDateTime?,
    @field:SerializedName("offer") val offerId: Long?,
    @field:SerializedName("toThingId") val toThingId: Long?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(endDate)
        parcel.writeSerializable(startDate)
        // Writes a 0 flag for null, or 1 followed by the value, because Parcel has no nullable
        // long; the creator reads this flag before deciding whether to call readLong.
        if (offerId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(offerId)
        }
        if (toThingId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(toThingId)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OfferGroupDto> {
        override fun createFromParcel(parcel: Parcel): OfferGroupDto {
            return parcel.run {
                OfferGroupDto(
                    readSerializable() as LocalDateTime?,
                    readSerializable() as LocalDateTime?,
                    if (readInt() == 0) null else readLong(),
                    if (readInt() == 0) null else readLong()
                )
            }
        }

        override fun newArray(size: Int): Array<OfferGroupDto?> {
            return arrayOfNulls(size)
        }
    }
}
