package com.tornevio.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName as c_2

@Parcelize
data class UserUpdateRequest(
    @c_2("name") val name: String? = null,
    @c_2("surname") val surname: String? = null,
    @c_2("dob") val dateOfBirth: String? = null,
    @c_2("email") val mail: String? = null,
    @c_2("phone") val phone: PhoneModel? = null,
    @c_2("cityId") val cityId: Int? = null,
    @c_2("street") val street: String? = null,
    @c_2("postalCode") val postalCode: String? = null,
    @c_2("country") val countryId: Int? = null,
    @c_2("drivingLicence") val drivingLicense: String? = null,
    @c_2("notificationSettings") val notificationSettings: NotificationTokenModel? = null
) : Parcelable {
    companion object {
        /**
         * City and country are reduced to their ids, and a null location gives a null id. Locale
         * has no field here, so it is not carried over. notificationSettings is always null
         * because this request takes a NotificationTokenModel, not the user's settings model.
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
