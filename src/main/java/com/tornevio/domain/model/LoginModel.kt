/*
 * Holds a user id, app token and login provider from JSON and carries them through an Android
 * Parcel. The two strings are written as they are. The enum provider is written as its name behind
 * a presence flag, and createFromParcel reads these back in the same order.
 */
package com.tornevio.domain.model

import com.google.gson.annotations.SerializedName
import com.tornevio.presentation.type.ProviderType

data class LoginModel(

    @SerializedName("userId")
    val userId: String? = null,

    @SerializedName("appToken")
    val appToken: String? = null,

    @SerializedName("provider")
    val provider: ProviderType? = ProviderType.TORNEVIO
) : android.os.Parcelable {

    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(appToken)
        // A null provider is flagged with 0 rather than replaced by the TORNEVIO default, so null
        // survives the round trip.
        if (provider == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(provider.name)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : android.os.Parcelable.Creator<LoginModel> {
        override fun createFromParcel(parcel: android.os.Parcel) = LoginModel(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt().let { if (it == 0) null else ProviderType.valueOf(parcel.readString()!!) }
        )
        override fun newArray(size: Int) = arrayOfNulls<LoginModel>(size)
    }
}
