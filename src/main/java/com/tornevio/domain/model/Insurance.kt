/*
 * Holds one insurance option deserialized from JSON by Gson and lets it travel through an Android
 * Parcel. writeToParcel and createFromParcel must handle the same six fields in the same order, or
 * every later field is misread.
 */
package com.tornevio.domain.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Insurance(

    @SerializedName("id")
    val id: Int,

    @SerializedName("description")
    val description: String?,

    @SerializedName("dataUrl")
    val dataUrl: String?,

    @SerializedName("price")
    val price: String?,

    @SerializedName("deductible")
    val deductible: String?,

    @Expose(serialize = false, deserialize = false)
    var isSelected: Boolean = false
) : android.os.Parcelable {

    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(description)
        parcel.writeString(dataUrl)
        parcel.writeString(price)
        parcel.writeString(deductible)
        // The flag goes out as 1 or 0. On the way back, any non-zero value counts as selected.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : android.os.Parcelable.Creator<Insurance> {
        /**
         * Reads in writeToParcel's order: the id, then four nullable strings, then the selection
         * int.
         */
        override fun createFromParcel(parcel: android.os.Parcel) = Insurance(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0
        )
        override fun newArray(size: Int) = arrayOfNulls<Insurance>(size)
    }
}
