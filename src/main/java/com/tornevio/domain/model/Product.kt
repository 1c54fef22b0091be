package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

data class Product(
        @c_2("id") val id: Int,
        @c_2("name") val name: String?,
        @c_2("description") val description: String?,
        @c_2("dataUrl") val dataUrl: String?,
        @c_2("price") var price: String?,
        var mandatory: Boolean = false,
        var reimbersement: String?,
        @a_2(serialize = false, deserialize = false) var isSelected: Boolean = false
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Product> {
        override fun createFromParcel(parcel: Parcel): Product {
            // Mirrors writeToParcel exactly: id, four strings, mandatory, reimbersement,
            // isSelected. Booleans travel as ints, 1 for true and 0 for false.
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
        // isSelected is parcelled too, so a selection survives a parcel round trip.
        dest.writeInt(if (isSelected) 1 else 0)
    }
}
