/*
 * Holds one trip car offer, with fields named by Gson serialized names, and lets Android pass it
 * between components as a Parcelable. The writeToParcel method writes fields in a fixed order, and
 * the Parcel constructor reads them back in that same order, so the two must always change
 * together. The nullable brand and age fields are each preceded by a 0/1 presence flag. Strings
 * and the LocalDateTime values rely on Parcel's own null support for strings and serializables.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.time.LocalDateTime

data class TripCarModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("availableEnd")
    val availableEnd: LocalDateTime?,
    @SerializedName("availableStart")
    val availableStart: LocalDateTime?,
    @SerializedName("pickupCity")
    val pickupCity: String?,
    @SerializedName("dropOffCity")
    val dropOffCity: String?,
    @SerializedName("roadDescription")
    val roadDescription: String?,
    @SerializedName("brand")
    val brand: Brand?,
    @SerializedName("vehicleClass")
    val vehicleClass: String?,
    @SerializedName("vehiclePictureUrl")
    val vehiclePictureUrl: String?,
    @SerializedName("deposit")
    val deposit: String?,
    @SerializedName("fuelPolicy")
    val fuelPolicy: String?,
    @SerializedName("fuelType")
    val fuelType: String?,
    @SerializedName("period")
    val period: String?,
    @SerializedName("minDriversAge")
    val minDriversAge: Int?,
    @SerializedName("minAge")
    val minAge: Int?,
    @SerializedName("freeKm")
    val freeKm: String?,
    @SerializedName("additionalKM")
    val additionalKM: String?,
    @SerializedName("gearType")
    val gearType: String?,
) : Parcelable {
    /**
     * Each read here matches the write at the same position in writeToParcel, and a mismatch
     * shifts every later field. For example, a null brand was written as a single 0, so this reads
     * 0, returns null without calling Brand.CREATOR, and the next read is vehicleClass.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readSerializable() as LocalDateTime?,
        parcel.readSerializable() as LocalDateTime?,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { hasBrand -> if (hasBrand == 0) null else Brand.CREATOR.createFromParcel(parcel) },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { hasDriversAge -> if (hasDriversAge == 0) null else parcel.readInt() },
        parcel.readInt().let { hasAge -> if (hasAge == 0) null else parcel.readInt() },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
    )

    /**
     * Returns 0 because no special contents such as file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeSerializable(availableEnd)
        dest.writeSerializable(availableStart)
        dest.writeString(pickupCity)
        dest.writeString(dropOffCity)
        dest.writeString(roadDescription)
        // The flag tells the reader whether Brand data follows, so it knows whether to call
        // Brand.CREATOR.
        if (brand == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            brand.writeToParcel(dest, flags)
        }
        dest.writeString(vehicleClass)
        dest.writeString(vehiclePictureUrl)
        dest.writeString(deposit)
        dest.writeString(fuelPolicy)
        dest.writeString(fuelType)
        dest.writeString(period)
        // A Parcel int cannot hold null, so a flag comes first. A value of 21 writes 1 and then
        // 21, while null writes only 0.
        if (minDriversAge == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(minDriversAge)
        }
        // Uses the same flag scheme as minDriversAge.
        if (minAge == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(minAge)
        }
        dest.writeString(freeKm)
        dest.writeString(additionalKM)
        dest.writeString(gearType)
    }

    /**
     * Android looks up CREATOR to rebuild instances. newArray returns an array filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<TripCarModel> {
        override fun createFromParcel(parcel: Parcel): TripCarModel {
            return TripCarModel(parcel)
        }

        override fun newArray(size: Int): Array<TripCarModel?> {
            return arrayOfNulls(size)
        }
    }
}
