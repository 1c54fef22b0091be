/*
 * Describes the body for updating a user profile, which Gson serializes under the @SerializedName
 * keys and which can be passed through a Parcel. fromUserModel converts a profile into this shape
 * and flattens its nested locations to their ids.
 */
package com.tornevio.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName

@Parcelize
data class UserUpdateRequest(
    @SerializedName("name") val name: String? = null,
    @SerializedName("surname") val surname: String? = null,
    @SerializedName("dob") val dateOfBirth: String? = null,
    @SerializedName("email") val mail: String? = null,
    @SerializedName("phone") val phone: PhoneModel? = null,
    @SerializedName("cityId") val cityId: Int? = null,
    @SerializedName("street") val street: String? = null,
    @SerializedName("postalCode") val postalCode: String? = null,
    @SerializedName("country") val countryId: Int? = null,
    @SerializedName("drivingLicence") val drivingLicense: String? = null,
    @SerializedName("notificationSettings") val notificationSettings: NotificationTokenModel? = null
) : Parcelable {
    companion object {
        /**
         * Name and surname come from UserModel's non-null strings, so they are never null here
         * even when blank. City and country become null when absent. Locale is not carried over,
         * and notification settings are always null.
         */
        fun fromUserModel(user: UserModel): UserUpdateRequest {
            return UserUpdateRequest(
                name = user.name,
                surname = user.surname,
                dateOfBirth = user.dateOfBirth,
                mail = user.mail,
                phone = user.phone,
                cityId = user.city?.id,
                street = user.street,
                postalCode = user.postalCode,
                countryId = user.country?.id,
                drivingLicense = user.drivingLicence,
                notificationSettings = null
            )
        }
    }
}
