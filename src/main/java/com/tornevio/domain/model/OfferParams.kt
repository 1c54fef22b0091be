/*
 * Holds the state of a booking flow as it fills in: destination, offer, pickup and drop-off places
 * and times, chosen car, user details, options, booking response and voucher. Computed properties
 * compare dates to today or to each other and join dates with times. writeToParcel and
 * createFromParcel share one fixed field order, with nullable nested models behind a 0/1 int flag,
 * so a new field must go in the same position in both.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.tornevio.presentation.ui.destination.DestinationModel
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import kotlinx.parcelize.parcelableCreator

data class OfferParams(
    val destinationModel: DestinationModel,
    val offer: Offer? = null,
    val pickup: DestinationLocationModel? = null,
    val pickupTime: LocalTime? = null,
    val pickupDate: LocalDate? = destinationModel.localDatePickup,
    val selectedCar: CarModel? = null,
    val dropOff: DestinationLocationModel? = null,
    val dropOffTime: LocalTime? = null,
    val dropOffDate: LocalDate? = null,
    val personalInfo: UserModel? = null,
    val optionsModel: OptionsModel? = null,
    val bookingResponse: BookingResponse? = null,
    val voucher: String? = null
) : Parcelable {

    /**
     * LocalDate.now() uses the system clock and default time zone, and a null pickupDate never
     * equals it, so the result is then false.
     */
    val isPickupToday: Boolean get() = this.pickupDate == LocalDate.now()
    /**
     * Compares only the two dates, so it is also true when both are null.
     */
    val isDropOffTodayAndPickUpInTheSameDay: Boolean get() = this.dropOffDate == this.pickupDate
    val isDropOffToday: Boolean get() = this.dropOffDate == LocalDate.now()
    /**
     * Null when pickupDate is null; otherwise LocalDate.atTime joins the date with pickupTime into
     * one timestamp.
     */
    val mergedPickupDateTime: LocalDateTime?
        get() = this.pickupDate?.atTime(
            this.pickupTime
        )
    val mergedDropOffDateTime: LocalDateTime?
        get() = this.dropOffDate?.atTime(
            this.dropOffTime
        )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // The destination is required, so it is written first with no flag and read back first
            // by the creator.
            destinationModel.writeToParcel(this, flags)
            if (offer == null) {
                writeInt(0)
            } else {
                writeInt(1)
                offer.writeToParcel(this, flags)
            }
            if (pickup == null) {
                writeInt(0)
            } else {
                writeInt(1)
                pickup.writeToParcel(this, flags)
            }
            // Times and dates go through Java serialization, which carries null without a separate
            // flag.
            writeSerializable(pickupTime)
            writeSerializable(pickupDate)
            if (selectedCar == null) {
                writeInt(0)
            } else {
                writeInt(1)
                selectedCar.writeToParcel(this, flags)
            }
            if (dropOff == null) {
                writeInt(0)
            } else {
                writeInt(1)
                dropOff.writeToParcel(this, flags)
            }
            writeSerializable(dropOffTime)
            writeSerializable(dropOffDate)
            if (personalInfo == null) {
                writeInt(0)
            } else {
                writeInt(1)
                personalInfo.writeToParcel(this, flags)
            }
            if (optionsModel == null) {
                writeInt(0)
            } else {
                writeInt(1)
                optionsModel.writeToParcel(this, flags)
            }
            if (bookingResponse == null) {
                writeInt(0)
            } else {
                writeInt(1)
                bookingResponse.writeToParcel(this, flags)
            }
            writeString(voucher)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OfferParams> {

        override fun createFromParcel(parcel: Parcel): OfferParams {
            return parcel.run {
                // Arguments are read in the order writeToParcel wrote them, and each if reads its
                // flag before the nested model. pickupDate is always passed here, so a parcelled
                // null stays null instead of taking the destination's default.
                OfferParams(
                    DestinationModel.CREATOR.createFromParcel(this),
                    if (readInt() == 0) null else Offer.CREATOR.createFromParcel(this),
                    if (readInt() == 0) null else DestinationLocationModel.CREATOR.createFromParcel(
                        this
                    ),
                    readSerializable() as LocalTime?,
                    readSerializable() as LocalDate?,
                    if (readInt() == 0) null else CarModel.CREATOR.createFromParcel(this),
                    if (readInt() == 0) null else DestinationLocationModel.CREATOR.createFromParcel(
                        this
                    ),
                    readSerializable() as LocalTime?,
                    readSerializable() as LocalDate?,
                    if (readInt() == 0) null else parcelableCreator<UserModel>().createFromParcel(this),
                    if (readInt() == 0) null else OptionsModel.CREATOR.createFromParcel(this),
                    if (readInt() == 0) null else BookingResponse.CREATOR.createFromParcel(this),
                    readString()
                )
            }

        }

        override fun newArray(size: Int): Array<OfferParams?> {
            return arrayOfNulls(size)
        }
    }

}
