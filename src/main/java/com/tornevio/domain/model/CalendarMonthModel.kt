/*
 * Groups one month's CalendarDate entries under a LocalDate giving the month and year. It parcels
 * them as the LocalDate, a count, then each date written inline through CalendarDate's own
 * methods.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalDate
import java.util.ArrayList
import com.google.gson.annotations.SerializedName

data class CalendarMonthModel(@SerializedName("monthYear") val monthYear: LocalDate,
                              @SerializedName("monthDates") val monthDates: List<CalendarDate>) : Parcelable {

    /**
     * Each date is written with no type header, so the reader must call
     * CalendarDate.createFromParcel exactly count times.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(monthYear)
        parcel.writeInt(monthDates.size)
        monthDates.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Returns the Month enum name, for example MARCH, not a localized label.
     */
    fun getMonth(): String {
        return monthYear.month.toString()
    }

    fun getYear(): Int {
        return monthYear.year
    }

    companion object CREATOR : Parcelable.Creator<CalendarMonthModel> {
        override fun createFromParcel(parcel: Parcel): CalendarMonthModel {
            val monthYear = parcel.readSerializable() as LocalDate
            val count = parcel.readInt()
            val monthDates = ArrayList<CalendarDate>(count)
            // A zero count skips the loop and yields an empty list.
            for (i in 0 until count) {
                monthDates.add(CalendarDate.createFromParcel(parcel))
            }
            return CalendarMonthModel(monthYear, monthDates)
        }

        override fun newArray(size: Int): Array<CalendarMonthModel?> {
            return arrayOfNulls(size)
        }
    }

}
