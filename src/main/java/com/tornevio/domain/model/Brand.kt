/*
 * Holds a brand's id, name, address, optional picture URL and optional phone, named for Gson
 * mapping, and parcels these fields in one fixed order.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Brand(
    @SerializedName("id") val id: Int,
    @SerializedName("brandName") val brandName: String,
    @SerializedName("address") val address: String,
    @SerializedName("brandPictureUrl") val brandPictureUrl: String?,
    @SerializedName("phone") val phone: String?
) : Parcelable {

    /**
     * Parcels carry no field names, so createFromParcel must read the fields back in exactly this
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(brandName)
        parcel.writeString(address)
        parcel.writeString(brandPictureUrl)
        parcel.writeString(phone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Brand> {
        override fun createFromParcel(parcel: Parcel): Brand {
            // The two non-null strings are asserted with !!, so a null in those slots throws; the
            // picture URL and phone pass through as nullable.
            return Brand(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Brand?> {
            return arrayOfNulls(size)
        }
    }
}
