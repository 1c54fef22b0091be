/*
 * Holds one trip as a data class whose fields Gson maps by their serialized names, and lets
 * Android pass it between components as a Parcel. writeToParcel writes the fields in a fixed
 * order, and CREATOR reads them back in that same order. Nested models write themselves inline and
 * are rebuilt by their own CREATORs. Two derived flags summarise documentation progress and trip
 * status.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.tornevio.domain.type.TripStatus
import java.time.LocalDateTime
import com.google.gson.annotations.SerializedName

data class TripModel(
    @field:SerializedName("id")
    val id: Int,
    @field:SerializedName("brandName")
    val brandName: String,
    @field:SerializedName("brandPictureUrl")
    val brandPictureUrl: String?,
    @field:SerializedName("roadDescription")
    val roadDescription: String,
    @field:SerializedName("pickupDay")
    val pickupDay: LocalDateTime,
    @field:SerializedName("pickupDate")
    val pickupDate: LocalDateTime?,
    @field:SerializedName("pickup")
    val pickup: DestinationLocationModel,
    @field:SerializedName("dropoffDay")
    val dropoffDay: LocalDateTime,
    @field:SerializedName("dropoff")
    val dropoff: DestinationLocationModel,
    @field:SerializedName("vehicle")
    val vehicle: CarShort,
    @field:SerializedName("status")
    val status: TripStatus,
    @field:SerializedName("insurances")
    val insurances: Insurance?,
    @field:SerializedName("products")
    val products: List<Product>?,
    @field:SerializedName("fuel")
    val fuel: Fuel?,
    @field:SerializedName("note")
    val note: Note,
    @field:SerializedName("offerType")
    val offerType: String?,
    @field:SerializedName("refKey")
    val refKey: String?,
    @field:SerializedName("pickupDocumentationComplete")
    val pickupDocumentationComplete: Long?,
    @field:SerializedName("dropoffDocumentationComplete")
    val dropoffDocumentationComplete: Long?
): Parcelable {
    /**
     * True only when both timestamps are present; a pickup value of 1700 with a null dropoff gives
     * false.
     */
    val documentationDone get() = pickupDocumentationComplete != null && dropoffDocumentationComplete != null

    /**
     * Any status other than COMPLETED or CANCELED counts as new, so intermediate states are
     * included.
     */
    val isNewTrip get() = status != TripStatus.COMPLETED && status != TripStatus.CANCELED

    override fun describeContents() = 0

    // Nullable non-string fields are preceded by a 0/1 presence flag.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(id)
            writeString(brandName)
            writeString(brandPictureUrl)
            writeString(roadDescription)
            // LocalDateTime is Serializable, so it goes through Java serialization; the nullable
            // pickupDate uses the same call because Parcel writes and reads back null here.
            writeSerializable(pickupDay)
            writeSerializable(pickupDate)
            pickup.writeToParcel(this, flags)
            writeSerializable(dropoffDay)
            dropoff.writeToParcel(this, flags)
            vehicle.writeToParcel(this, flags)
            // Stored by enum name and restored with valueOf, so an unknown or renamed constant
            // makes reading throw IllegalArgumentException.
            writeString(status.name)

            if (insurances == null) writeInt(0) else {
                writeInt(1)
                insurances.writeToParcel(this, flags)
            }

            // A flag, then the count, then each product: two products write 1, 2 and then both
            // items. An empty list writes 1, 0 and comes back as an empty list, not null.
            if (products == null) writeInt(0) else {
                writeInt(1)
                val length = products.size
                writeInt(length)
                products.forEach {
                    it.writeToParcel(this, flags)
                }
            }

            if (fuel == null) writeInt(0) else {
                writeInt(1)
                fuel.writeToParcel(this, flags)
            }
            // Note is non-null, so it is written with no presence flag.
            note.writeToParcel(this, flags)
            // Nullable strings need no flag because writeString and readString carry null
            // themselves.
            writeString(offerType)
            writeString(refKey)

            // Each documentation time is a flag followed by a long only when present, matching the
            // readInt/readLong pairs in CREATOR.
            if (pickupDocumentationComplete == null) writeInt(0) else {
                writeInt(1)
                writeLong(pickupDocumentationComplete)
            }
            if (dropoffDocumentationComplete == null) writeInt(0) else {
                writeInt(1)
                writeLong(dropoffDocumentationComplete)
            }
        }
    }

    companion object {
        /**
         * Exposes CREATOR as a static Java field, which is where the Android framework looks for
         * it when rebuilding the object.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<TripModel> {
            override fun createFromParcel(parcel: Parcel) = parcel.run {
                // Arguments are read positionally in the exact write order. Reordering either side
                // misaligns every later read, and the !! calls throw if a required string comes
                // back null.
                TripModel(
                    readInt(),
                    readString()!!,
                    readString(),
                    readString()!!,
                    readSerializable() as LocalDateTime,
                    readSerializable() as LocalDateTime?,
                    DestinationLocationModel.CREATOR.createFromParcel(this),
                    readSerializable() as LocalDateTime,
                    DestinationLocationModel.CREATOR.createFromParcel(this),
                    CarShort.CREATOR.createFromParcel(this),
                    TripStatus.valueOf(readString()!!),
                    readInt().let { if(it == 0) null else Insurance.CREATOR.createFromParcel(parcel) },
                    readInt().takeIf { it != 0 }?.let { readInt() }?.let { len: Int -> List(len) { Product.CREATOR.createFromParcel(parcel) } },
                    readInt().let { if(it == 0) null else Fuel.CREATOR.createFromParcel(parcel) },
                    Note.CREATOR.createFromParcel(this),
                    readString(),
                    readString(),
                    readInt().let { if(it == 0) null else readLong() },
                    readInt().let { if(it == 0) null else readLong() }
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<TripModel>(size)
        }
    }
}
