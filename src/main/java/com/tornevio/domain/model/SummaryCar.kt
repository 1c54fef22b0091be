/*
 * Holds a car's class, brand and picture URL, filled by Gson from JSON keys and passed as a
 * Parcelable of three strings.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SummaryCar(
    @SerializedName("vehicleClass") val vehicleClass: String?,
    @SerializedName("brand") val brand: String?,
    @SerializedName("vehiclePictureUrl") val vehiclePictureUrl: String?
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(vehicleClass)
        dest.writeString(brand)
        dest.writeString(vehiclePictureUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SummaryCar> {
        /**
         * The strings are read in the order writeToParcel wrote them; because all three share one
         * type, swapping two reads would silently swap those fields.
         */
        override fun createFromParcel(parcel: Parcel): SummaryCar {
            return SummaryCar(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SummaryCar?> {
            return arrayOfNulls(size)
        }
    }
}
