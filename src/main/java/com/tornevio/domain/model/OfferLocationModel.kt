/*
 * Wraps one pickup location so it can be parsed from the JSON key pickupLocation and parcelled.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OfferLocationModel(
    @field:SerializedName("pickupLocation")
    val pickupLocation: DestinationLocationModel
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes only the nested model's own fields with no presence flag, which works because the
        // property is non-null; createFromParcel reads them back through the same creator.
        pickupLocation.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OfferLocationModel> {
        override fun createFromParcel(parcel: Parcel): OfferLocationModel {
            return parcel.run {
                OfferLocationModel(DestinationLocationModel.CREATOR.createFromParcel(this))
            }
        }

        override fun newArray(size: Int): Array<OfferLocationModel?> {
            return arrayOfNulls(size)
        }
    }
}
