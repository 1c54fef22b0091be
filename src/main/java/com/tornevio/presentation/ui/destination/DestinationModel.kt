/*
 * Holds a search's places, dates and chosen offer, and moves between screens as a Parcelable.
 * Dates are stored as epoch millis and turned into a LocalDate in the device's default zone each
 * time a getter is read, then formatted with two fixed patterns. writeToParcel and
 * createFromParcel must keep the same field order and value kinds, or values end up in the wrong
 * fields.
 */
package com.tornevio.presentation.ui.destination

import android.os.Parcel
import android.os.Parcelable
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The search: departure and destination places, the pickup and drop-off dates (epoch millis)
 * and the offer picked on the calendar.
 */
data class DestinationModel(
    val departure: String = "",
    val departureId: Int? = null,
    val departureLatitude: Double? = null,
    val departureLongitude: Double? = null,
    val destination: String = "",
    val destinationId: Int? = null,
    val destinationLatitude: Double? = null,
    val destinationLongitude: Double? = null,
    var pickupDateMillis: Long? = null,
    var dropOffDateMillis: Long? = null,
    var selectedOfferId: Int? = null,
    var selectedDestinationId: Int? = null
) : Parcelable {

    /**
     * Converted in the system default zone, so the same millis can give another day if the zone
     * changes.
     */
    val localDatePickup: LocalDate? get() = pickupDateMillis?.toLocalDate()

    val localDateDropoff: LocalDate? get() = dropOffDateMillis?.toLocalDate()

    /** The pick-up date as 24.12.2024, or null without one. */
    val dotDateOrNull: String? get() = localDatePickup?.format(DOT_DATE)

    val dropDotDateOrNull: String? get() = localDateDropoff?.format(DOT_DATE)

    /** The pick-up date as Tuesday, 24 December 2024, or null without one. */
    val fullDateOrNullPickUp: String? get() = localDatePickup?.format(FULL_DATE)

    val fullDateOrNullDropOff: String? get() = localDateDropoff?.format(FULL_DATE)

    /**
     * Both ids must be set; either one alone does not count as a valid offer.
     */
    fun isSelectedOfferDataValid(): Boolean = selectedOfferId != null && selectedDestinationId != null

    private fun Long.toLocalDate(): LocalDate = Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault()).toLocalDate()

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Strings go through writeString and every nullable number through writeValue, which keeps
        // nulls; the reader follows the same order.
        parcel.writeString(departure)
        parcel.writeValue(departureId)
        parcel.writeValue(departureLatitude)
        parcel.writeValue(departureLongitude)
        parcel.writeString(destination)
        parcel.writeValue(destinationId)
        parcel.writeValue(destinationLatitude)
        parcel.writeValue(destinationLongitude)
        parcel.writeValue(pickupDateMillis)
        parcel.writeValue(dropOffDateMillis)
        parcel.writeValue(selectedOfferId)
        parcel.writeValue(selectedDestinationId)
    }

    /**
     * Named CREATOR so Android can find it as the Parcelable creator; it also holds the shared
     * date formatters.
     */
    companion object CREATOR : Parcelable.Creator<DestinationModel> {
        private val DOT_DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy")
        /**
         * ofPattern uses the default locale, so the day and month names follow the device
         * language.
         */
        private val FULL_DATE = DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy")

        override fun createFromParcel(parcel: Parcel): DestinationModel {
            val loader = DestinationModel::class.java.classLoader
            // A null string read back becomes empty, matching the constructor defaults. The casts
            // rely on the writer's order.
            return DestinationModel(
                parcel.readString().orEmpty(),
                parcel.readValue(loader) as Int?,
                parcel.readValue(loader) as Double?,
                parcel.readValue(loader) as Double?,
                parcel.readString().orEmpty(),
                parcel.readValue(loader) as Int?,
                parcel.readValue(loader) as Double?,
                parcel.readValue(loader) as Double?,
                parcel.readValue(loader) as Long?,
                parcel.readValue(loader) as Long?,
                parcel.readValue(loader) as Int?,
                parcel.readValue(loader) as Int?
            )
        }

        override fun newArray(size: Int): Array<DestinationModel?> = arrayOfNulls(size)
    }
}
