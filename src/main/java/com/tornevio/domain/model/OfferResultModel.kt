/*
 * Holds one offer result as Gson maps it from JSON keys, and can pass it between Android
 * components through a Parcel. The start and end timestamps stay as raw strings and are parsed
 * into LocalDateTime each time they are read. writeToParcel and the nested creator must handle the
 * fields in the same order, because a Parcel is read back strictly in sequence. Each nullable
 * value is preceded by an int flag: 0 means null and 1 means the value follows. Locations are
 * written as a count followed by each location's own parcel data.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import com.google.gson.annotations.SerializedName

data class OfferResultModel(
        @SerializedName("date")
        val date: LocalDate?,
        @SerializedName("endDate")
        val eDate: String?,
        @SerializedName("startDate")
        val sDate: String?,
        @SerializedName("ms")
        val ms: Long?,
        @SerializedName("locations")
        val locations: List<OfferLocationModel>?,
        @SerializedName("offerId")
        val offerId: Int?,
        var isStandard: Boolean = false) : Parcelable{

        /**
         * Parsed anew on every access with the "yyyy-MM-dd HH:mm" pattern, so a string with
         * seconds or another layout throws DateTimeParseException here rather than when the JSON
         * is read.
         */
        val endDate: LocalDateTime?
                get() = eDate?.let { LocalDateTime.parse(it, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) }

        val startDate: LocalDateTime?
                get() = sDate?.let { LocalDateTime.parse(it, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                // LocalDate implements Serializable, so it goes in with writeSerializable and
                // comes back through readSerializable plus a cast; a null date round-trips as
                // null.
                parcel.writeSerializable(date)
                parcel.writeString(eDate)
                parcel.writeString(sDate)
                if (ms == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeLong(ms)
                }
                // The list needs two ints before its items, the presence flag and then the size,
                // so that the reader knows how many OfferLocationModel entries to consume.
                if (locations == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(locations.size)
                        locations.forEach { it.writeToParcel(parcel, flags) }
                }
                if (offerId == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(offerId)
                }
                // The boolean is stored as 1 or 0, and the reader treats any nonzero int as true.
                parcel.writeInt(if (isStandard) 1 else 0)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object {

                @JvmField
                val CREATOR: Parcelable.Creator<OfferResultModel> = OfferResultModelCreator()
        }

        class OfferResultModelCreator : Parcelable.Creator<OfferResultModel> {
                override fun createFromParcel(parcel: Parcel): OfferResultModel {
                        // Kotlin evaluates these arguments left to right, so each read consumes
                        // the parcel in exactly the order writeToParcel produced; reordering
                        // either side shifts every later field.
                        return OfferResultModel(
                                parcel.readSerializable() as LocalDate?,
                                parcel.readString(),
                                parcel.readString(),
                                if (parcel.readInt() == 0) null else parcel.readLong(),
                                if (parcel.readInt() == 0) null else {
                                        val locationsSize = parcel.readInt()
                                        // Capacity is preallocated from the count written by
                                        // writeToParcel, and a count of 0 yields an empty list
                                        // rather than null.
                                        val locations = ArrayList<OfferLocationModel>(locationsSize)
                                        for (i in 0 until locationsSize) {
                                                locations.add(OfferLocationModel.CREATOR.createFromParcel(parcel))
                                        }
                                        locations
                                },
                                if (parcel.readInt() == 0) null else parcel.readInt(),
                                parcel.readInt() != 0
                        )
                }

                override fun newArray(size: Int): Array<OfferResultModel?> {
                        return arrayOfNulls(size)
                }
        }
}
