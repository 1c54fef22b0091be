/*
 * Holds sign-up data (names, email, password, a ProviderType that defaults to TORNEVIO, and two
 * optional consent flags), mapped to JSON keys by Gson and passed between components as a
 * Parcelable. Strings are written directly. Each nullable non-string field is preceded by an int
 * marker, 1 for present and 0 for null, so the reader can tell null apart from a value.
 * createFromParcel must read the markers and values in the same order writeToParcel writes them.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.tornevio.presentation.type.ProviderType

import com.google.gson.annotations.SerializedName

data class RegistrationModel(
    @SerializedName("firstname") val firstname: String? = null,
    @SerializedName("lastname") val lastname: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("password") val password: String? = null,
    @SerializedName("provider") val provider: ProviderType? = ProviderType.TORNEVIO,
    @SerializedName("agreedToNotifications") val agreedToNotifications: Boolean?,
    @SerializedName("agreedToNews") val agreedToNews: Boolean?
): Parcelable {
    companion object CREATOR : Parcelable.Creator<RegistrationModel> {
        override fun createFromParcel(parcel: Parcel): RegistrationModel {
            return RegistrationModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else ProviderType.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<RegistrationModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(firstname)
        dest.writeString(lastname)
        dest.writeString(email)
        dest.writeString(password)
        // provider can still be null when it is passed explicitly, because the default only
        // applies when the argument is left out.
        provider?.also {
            dest.writeInt(1)
            dest.writeString(it.name)
        } ?: run {
            dest.writeInt(0)
        }
        // Example: agreedToNotifications = false writes 1 then 0, while null writes only 0, so the
        // fields after it start one int earlier.
        agreedToNotifications?.also {
            dest.writeInt(1)
            dest.writeInt(if (it) 1 else 0)
        } ?: run {
            dest.writeInt(0)
        }
        agreedToNews?.also {
            dest.writeInt(1)
            dest.writeInt(if (it) 1 else 0)
        } ?: run {
            dest.writeInt(0)
        }
    }

}
