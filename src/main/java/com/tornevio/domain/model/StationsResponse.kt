/*
 * Carries a station-list response decoded by Gson and makes it Parcelable by hand. Each nullable
 * field is written behind a presence flag, and each station is nested through
 * DestinationLocationModel's own parcel methods. createFromParcel reads exactly what writeToParcel
 * wrote, in the same order.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StationsResponse(
    @SerializedName("count") val count: Int?,
    @SerializedName("locations") val stations: List<DestinationLocationModel>?
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // each nullable value is preceded by 0 (absent) or 1 (present)
        if (count == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(count)
        }
        if (stations == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The size goes first so the reader knows how many stations follow; with count 3 and
            // two stations, the stream starts 1, 3, 1, 2, followed by the two stations.
            dest.writeInt(stations.size)
            stations.forEach {
                it.writeToParcel(dest, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StationsResponse> {
        override fun createFromParcel(parcel: Parcel): StationsResponse {
            // The flag is read before the value, so an absent count uses up one int and leaves the
            // stream at the stations flag.
            val count = if (parcel.readInt() == 0) null else parcel.readInt()
            var stations: ArrayList<DestinationLocationModel>? = null
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<DestinationLocationModel>(size)
                repeat(size) {
                    list.add(DestinationLocationModel.CREATOR.createFromParcel(parcel))
                }
                stations = list
            }
            return StationsResponse(count, stations)
        }

        override fun newArray(size: Int): Array<StationsResponse?> {
            return arrayOfNulls(size)
        }
    }
}
