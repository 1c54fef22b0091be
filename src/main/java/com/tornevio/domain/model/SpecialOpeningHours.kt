/*
 * Holds one special opening-hours entry, with fields filled by Gson from the JSON keys, and passes
 * it between Android components as a Parcelable. writeToParcel and createFromParcel must handle
 * the four fields in the same order: first the two dates, then the two strings.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalDate
import com.google.gson.annotations.SerializedName

data class SpecialOpeningHours(
    @SerializedName("startDate") val startDate: LocalDate?,
    @SerializedName("endDate") val endDate: LocalDate?,
    @SerializedName("openingHours") val openingHours: String?,
    @SerializedName("dayOfTheWeek") val dayOfTheWeek: String?
) : Parcelable {

    /**
     * LocalDate is Serializable, so each date goes through Java serialization rather than a
     * compact form, and a null date is written and read back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(startDate)
        dest.writeSerializable(endDate)
        dest.writeString(openingHours)
        dest.writeString(dayOfTheWeek)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SpecialOpeningHours> {
        override fun createFromParcel(parcel: Parcel): SpecialOpeningHours {
            return SpecialOpeningHours(
                parcel.readSerializable() as LocalDate?,
                parcel.readSerializable() as LocalDate?,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SpecialOpeningHours?> {
            return arrayOfNulls(size)
        }
    }
}
