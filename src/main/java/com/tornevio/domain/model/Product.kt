/*
 * Describes a product read from JSON by Gson, with its price kept as a string, plus a mandatory
 * flag, a reimbersement string and a selection flag, and passes it between Android components as a
 * Parcelable. createFromParcel reads the eight values in exactly the order writeToParcel writes
 * them, and both booleans are stored as ints.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Product(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String?,
        @SerializedName("description") val description: String?,
        @SerializedName("dataUrl") val dataUrl: String?,
        @SerializedName("price") var price: String?,
        var mandatory: Boolean = false,
        var reimbersement: String?,
        @Expose(serialize = false, deserialize = false) var isSelected: Boolean = false
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Product> {
        override fun createFromParcel(parcel: Parcel): Product {
            return Product(parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<Product?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeString(description)
        dest.writeString(dataUrl)
        dest.writeString(price)
        dest.writeInt(if (mandatory) 1 else 0)
        dest.writeString(reimbersement)
        // isSelected is parcelled too, so the selection state is kept when the object is passed
        // between components.
        dest.writeInt(if (isSelected) 1 else 0)
    }
}
