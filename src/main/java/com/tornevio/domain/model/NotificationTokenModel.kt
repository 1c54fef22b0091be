/*
 * Wraps a single notification token string that Gson maps from JSON and that a Parcel carries as
 * one string.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NotificationTokenModel(@field:SerializedName("notificationToken") val notificationToken:String) : Parcelable{
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(notificationToken)
    }

    companion object CREATOR : Parcelable.Creator<NotificationTokenModel> {
        override fun createFromParcel(parcel: Parcel): NotificationTokenModel {
            // The !! throws if the Parcel holds null, because the property cannot be null.
            return NotificationTokenModel(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<NotificationTokenModel?> {
            return arrayOfNulls(size)
        }
    }
}
