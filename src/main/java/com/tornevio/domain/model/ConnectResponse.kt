/*
 * Holds the user id, app token and JWT token returned by a connect call, mapped by Gson from the
 * keys shown, and makes them Parcelable. isEmpty is derived from the three fields and is not
 * parcelled.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ConnectResponse(
    @SerializedName("userId")
    val userId: String?,
    @SerializedName("appToken")
    val appToken: String?,
    @SerializedName("jwtToken")
    val jwtToken: String
) : Parcelable {
    /**
     * Any null or blank field makes this true. For example, appToken " " gives true even when
     * userId and jwtToken are set.
     */
    val isEmpty: Boolean
        get() = userId.isNullOrBlank() || appToken.isNullOrBlank() || jwtToken.isBlank()

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(appToken)
        parcel.writeString(jwtToken)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ConnectResponse> {
        override fun createFromParcel(parcel: Parcel): ConnectResponse {
            return ConnectResponse(parcel)
        }

        override fun newArray(size: Int): Array<ConnectResponse?> {
            return arrayOfNulls(size)
        }
    }
}
