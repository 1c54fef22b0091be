/*
 * Describes a ride with an id, name, city id and optional coordinates, mapped from JSON by Gson
 * and passed between Android components as a Parcelable; latLng combines the two coordinates for
 * map use.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.google.android.gms.maps.model.LatLng

import com.google.gson.annotations.SerializedName

data class RideModel(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("cityId") val cityId: Int,
    @SerializedName("longitude") val longitude: Double?,
    @SerializedName("latitude") val latitude: Double?
): Parcelable {
    companion object CREATOR : Parcelable.Creator<RideModel> {
        override fun createFromParcel(parcel: Parcel): RideModel {
            return RideModel(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<RideModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeInt(cityId)
        // Each coordinate is preceded by a 1 or 0 presence marker, and longitude is written before
        // latitude; createFromParcel reads them in that same order.
        longitude?.also {
            dest.writeInt(1)
            dest.writeDouble(it)
        } ?: run {
            dest.writeInt(0)
        }

        latitude?.also {
            dest.writeInt(1)
            dest.writeDouble(it)
        } ?: run {
            dest.writeInt(0)
        }
    }

    /**
     * Computed on every access, it gives a LatLng only when both coordinates are present; for
     * example, latitude 52.1 with a null longitude gives null.
     */
    val latLng: LatLng?
       get() = run {
           if (this.latitude != null && this.longitude != null) {
               LatLng(this.latitude, this.longitude)
           } else {
               null
           }
       }
}
