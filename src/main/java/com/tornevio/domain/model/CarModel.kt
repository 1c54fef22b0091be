/*
 * Represents a rental car offer that Gson fills from JSON keys named by @SerializedName, and that
 * can be passed between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must stay in lockstep: fields are written and read in the constructor's
 * order. Nullable Ints and the nested CentsPerKm are preceded by a presence flag, while nullable
 * Strings rely on writeString/readString carrying null themselves. The selected and daysAvailable
 * fields are marked by @Expose as neither serialized nor deserialized, which Gson applies only
 * when built to honor Expose annotations.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CarModel(
    @SerializedName("brand")
    val brand: String?,
    @SerializedName("vehicleClass")
    val vehicleClass: String?,
    @SerializedName("carImageUrl")
    val carImageUrl: String?,
    @SerializedName("deposit")
    val deposit: String?,
    @SerializedName("fuelPolicy")
    val fuelPolicy: String?,
    @SerializedName("fuelType")
    val fuelType: Int?,
    @SerializedName("fuelTypeName")
    val fuelTypeName: String,
    @SerializedName("period")
    val period: Int?,
    @SerializedName("minDriversAge")
    val minDriversAge: Int?,
    @SerializedName("minDriveLicense")
    val minDriveLicense: String?,
    @SerializedName("freeKm")
    val freeKm: String?,
    @SerializedName("gearType")
    val gearType: Int?,
    @SerializedName("gearTypeName")
    val gearTypeName: String,
    @SerializedName("seats")
    val seats: Int?,
    @SerializedName("bags")
    val bags: Int?,
    @SerializedName("doors")
    val doors: Int?,
    @SerializedName("centsPerKm")
    val centsPerKm: CentsPerKm?,
    @SerializedName("priceDisplayShort")
    val priceDisplayShort: String?,
    @SerializedName("priceDisplay")
    val priceDisplay: String?,
    @SerializedName("price")
    val price: Int?,
    @Expose(serialize = false, deserialize = false)
    var selected: Boolean = false,
    @Expose(serialize = false, deserialize = false)
    var daysAvailable: Int = -1
) : Parcelable {

    /**
     * Integer division truncates, so a period of 50 gives 2 and 23 gives 0; a null period also
     * gives 0.
     */
    val periodDays: Long
        get() =
            (period?.toLong() ?: 0L) / 24L

    // Nullable values are preceded by a 1/0 flag telling whether a value follows.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(brand)
        writeString(vehicleClass)
        writeString(carImageUrl)
        writeString(deposit)
        writeString(fuelPolicy)
        // For fuelType 7 this writes 1 then 7, and for null only 0; the reader checks the flag
        // before reading a second Int.
        fuelType?.let { writeInt(1); writeInt(it) } ?: writeInt(0)
        // Although declared non-null, the name is read back with !!, so a parcel holding null here
        // makes createFromParcel throw.
        writeString(fuelTypeName)
        period?.let { writeInt(1); writeInt(it) } ?: writeInt(0)
        minDriversAge?.let { writeInt(1); writeInt(it) } ?: writeInt(0)
        writeString(minDriveLicense)
        writeString(freeKm)
        gearType?.let { writeInt(1); writeInt(it) } ?: writeInt(0)
        writeString(gearTypeName)
        seats?.let { writeInt(1); writeInt(it) } ?: writeInt(0)
        bags?.let { writeInt(1); writeInt(it) } ?: writeInt(0)
        doors?.let { writeInt(1); writeInt(it) } ?: writeInt(0)
        // The nested object is written into the same parcel right after its flag, so
        // CentsPerKm.CREATOR must read exactly what its writeToParcel writes.
        centsPerKm?.let { writeInt(1); it.writeToParcel(dest, flags) } ?: writeInt(0)
        writeString(priceDisplayShort)
        writeString(priceDisplay)
        price?.let { writeInt(1); writeInt(it) } ?: writeInt(0)
        // These two carry no presence flag because they are non-null; daysAvailable keeps its -1
        // default through the round trip.
        writeInt(if (selected) 1 else 0)
        writeInt(daysAvailable)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CarModel> {
            override fun createFromParcel(parcel: Parcel): CarModel {
                return CarModel(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else CentsPerKm.CREATOR.createFromParcel(parcel),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt()
                )
            }

            // Returns an array of nulls of the given size, which the framework fills in when
            // unparceling typed arrays.
            override fun newArray(size: Int): Array<CarModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
