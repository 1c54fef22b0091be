/*
 * Holds a mutable integer id and a non-null type string, named for Gson, and writes them to a
 * Parcel as an int followed by a string that CREATOR reads back in the same order.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class DamageDescriptionRequest : Parcelable {
    @SerializedName("id")
    var id: Int

    @SerializedName("type")
    var type: String

    constructor(id: Int, type: String) {
        this.id = id
        this.type = type
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DamageDescriptionRequest> {
        override fun createFromParcel(parcel: Parcel): DamageDescriptionRequest {
            // The !! cannot fail for data written by writeToParcel, because type is a non-null
            // String.
            return DamageDescriptionRequest(parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<DamageDescriptionRequest?> {
            return arrayOfNulls(size)
        }
    }
}
