/*
 * Holds a car's id, picture URL and model name as read by Gson, and parcels the three fields in
 * constructor order so the creator can rebuild them. The picture URL may be null, but the model
 * name is read back with !!.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CarShort(
    @SerializedName("id")
    val id: Int,
    @SerializedName("vehiclePictureUrl")
    val vehiclePictureUrl: String?,
    @SerializedName("vehicleModel")
    val vehicleModel: String
) : Parcelable {

    /**
     * The write order id, URL, model must match the read order in createFromParcel, since a parcel
     * is read sequentially.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(vehiclePictureUrl)
        writeString(vehicleModel)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CarShort> {
            override fun createFromParcel(parcel: Parcel): CarShort {
                return CarShort(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<CarShort?> {
                return arrayOfNulls(size)
            }
        }
    }
}
