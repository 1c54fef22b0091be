/*
 * Holds one fuel option read from JSON by Gson, with a required id, nullable text fields and a
 * selection flag. No presence markers are needed when it goes through a Parcel: the id is never
 * null, and writeString and readString carry null strings themselves. Writing and reading must
 * still follow the same field order.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Fuel(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("price") val price: String?,
    @SerializedName("savedAmount") val savedAmount: String?,
    @SerializedName("savedAmountDescription") val savedAmountDescription: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("policy") val policy: String?,
    @Expose(deserialize = false, serialize = false)
    var isSelected: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(price)
        parcel.writeString(savedAmount)
        parcel.writeString(savedAmountDescription)
        parcel.writeString(description)
        parcel.writeString(policy)
        // The Boolean is stored as 1 or 0. The reader turns any non-zero int back into true.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Fuel> {
        override fun createFromParcel(parcel: Parcel): Fuel {
            // Kotlin evaluates arguments from left to right, so these reads follow the write
            // order: id, name, price, savedAmount, savedAmountDescription, description, policy,
            // isSelected. Reordering the constructor parameters would change the read order as
            // well.
            return Fuel(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Fuel?> {
            return arrayOfNulls(size)
        }
    }
}
