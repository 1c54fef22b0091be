/*
 * Holds a user's profile as an immutable data class that Gson maps to and from JSON under the
 * @SerializedName keys and that can be passed through a Parcel via @Parcelize. It can also be
 * assembled step by step through the nested Builder, whose fields the private constructor reads
 * back when build() is called. isEmpty checks only the name, surname and mail.
 */
package com.tornevio.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName

/** Kullanıcı profil modeli (Parcelable + Builder). */
@Parcelize
data class UserModel(
    @SerializedName("name") val name: String = "",
    @SerializedName("surname") val surname: String = "",
    @SerializedName("dob") val dateOfBirth: String? = null,
    @SerializedName("email") val mail: String? = null,
    @SerializedName("phone") val phone: PhoneModel? = null,
    @SerializedName("city") val city: LocationModel? = null,
    @SerializedName("street") val street: String? = null,
    @SerializedName("postalCode") val postalCode: String? = null,
    @SerializedName("country") val country: LocationModel? = null,
    @SerializedName("drivingLicence") val drivingLicence: String? = null,
    @SerializedName("locale") val locale: String? = null,
    @SerializedName("notificationSettings") val notificationSettings: NotificationSettingsModel? = null
) : Parcelable {

    /**
     * Passes each builder field positionally into the primary constructor, so the order must match
     * the parameter list; several neighbours share the type String?, so a swap would compile but
     * put values in the wrong fields.
     */
    private constructor(builder: Builder) : this(
        builder.getName(),
        builder.getSurname(),
        builder.getDateOfBirth(),
        builder.getMail(),
        builder.getPhone(),
        builder.getCity(),
        builder.getStreet(),
        builder.getPostalCode(),
        builder.getCountry(),
        builder.getDrivingLicence(),
        builder.getLocale(),
        builder.getNotificationSettings()
    )

    /**
     * True only when all three are empty. For example, name "", surname " " and mail null gives
     * true, while any non-blank one gives false. Phone, address and the other fields are never
     * checked.
     */
    fun isEmpty(): Boolean {
        return name.isBlank() && surname.isBlank() && mail.isNullOrBlank()
    }

    /**
     * Starts from the same defaults as the primary constructor, so an untouched builder yields a
     * model equal to UserModel().
     */
    class Builder {
        private var name: String = ""
        private var surname: String = ""
        private var dateOfBirth: String? = null
        private var mail: String? = null
        private var phone: PhoneModel? = null
        private var city: LocationModel? = null
        private var street: String? = null
        private var postalCode: String? = null
        private var country: LocationModel? = null
        private var drivingLicence: String? = null
        private var locale: String? = null
        private var notificationSettings: NotificationSettingsModel? = null

        fun getName(): String = name
        fun setName(value: String) { name = value }

        fun getSurname(): String = surname
        fun setSurname(value: String) { surname = value }

        fun getDateOfBirth(): String? = dateOfBirth
        fun setDateOfBirth(value: String?) { dateOfBirth = value }

        fun getMail(): String? = mail
        fun setMail(value: String?) { mail = value }

        fun getPhone(): PhoneModel? = phone
        fun setPhone(value: PhoneModel?) { phone = value }

        fun getCity(): LocationModel? = city
        fun setCity(value: LocationModel?) { city = value }

        fun getStreet(): String? = street
        fun setStreet(value: String?) { street = value }

        fun getPostalCode(): String? = postalCode
        fun setPostalCode(value: String?) { postalCode = value }

        fun getCountry(): LocationModel? = country
        fun setCountry(value: LocationModel?) { country = value }

        fun getDrivingLicence(): String? = drivingLicence
        fun setDrivingLicence(value: String?) { drivingLicence = value }

        /**
         * Locale and notification settings have getters but no setters, so every model this
         * builder produces carries null for both.
         */
        fun getLocale(): String? = locale
        fun getNotificationSettings(): NotificationSettingsModel? = notificationSettings

        fun build(): UserModel = UserModel(this)
    }

    companion object
}
