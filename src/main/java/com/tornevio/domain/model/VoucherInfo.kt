/*
 * Holds a voucher's id, description and price as nullable strings read from JSON by Gson and
 * passed between Android components as a Parcelable.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class VoucherInfo(
    @SerializedName("id")
    val id: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("price")
    val price: String?
) : Parcelable {

    /**
     * True when any one of the three fields is null, e.g. id "7" and price "5" with a null
     * description still counts as empty.
     */
    val isEmpty get() = id == null || description == null || price == null

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(description)
        dest.writeString(price)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VoucherInfo> = object : Parcelable.Creator<VoucherInfo> {
            override fun createFromParcel(parcel: Parcel): VoucherInfo =
                VoucherInfo(parcel.readString(), parcel.readString(), parcel.readString())

            override fun newArray(size: Int): Array<VoucherInfo?> = arrayOfNulls(size)
        }
    }
}
