/*
 * Holds the email, password and login provider that Gson serialises under the keys shown, and
 * makes them Parcelable. Kotlin callers that omit the provider get ProviderType.TORNEVIO. A null
 * provider is parcelled as a 0 flag with no name after it.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.tornevio.presentation.type.ProviderType

data class ConnectModel(
    @SerializedName("email")
    val email: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("provider")
    val provider: ProviderType? = ProviderType.TORNEVIO
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt().let { hasProvider ->
            if (hasProvider != 0) ProviderType.valueOf(parcel.readString()!!)
            else null
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(password)
        if (provider == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // The enum is stored by name, not ordinal, so reordering the constants does not change
            // what is read back.
            parcel.writeString(provider.name)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ConnectModel> {
        override fun createFromParcel(parcel: Parcel): ConnectModel {
            return ConnectModel(parcel)
        }

        override fun newArray(size: Int): Array<ConnectModel?> {
            return arrayOfNulls(size)
        }
    }
}
