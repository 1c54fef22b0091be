/*
 * Holds two notification preference switches, both off by default, mapped from JSON by Gson and
 * passed through a Parcel as two ints in a fixed order.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NotificationSettingsModel(
    @field:SerializedName("routeAlerts") val routeAlerts: Boolean = false,
    @field:SerializedName("news") val news: Boolean = false
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Booleans are stored as 1 or 0. The order is routeAlerts first, then news.
        dest.writeInt(if (routeAlerts) 1 else 0)
        dest.writeInt(if (news) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<NotificationSettingsModel> {
        override fun createFromParcel(parcel: Parcel): NotificationSettingsModel {
            // Kotlin evaluates arguments left to right, so the first int read goes to routeAlerts,
            // matching the write order.
            return NotificationSettingsModel(parcel.readInt() != 0, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<NotificationSettingsModel?> {
            return arrayOfNulls(size)
        }
    }
}
