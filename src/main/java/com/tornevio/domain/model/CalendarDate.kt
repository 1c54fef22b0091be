/*
 * Describes one calendar day: its LocalDate, separate day, month and year numbers, holiday,
 * selected and disabled flags, and optional offer type strings. writeToParcel and createFromParcel
 * share one fixed field order, and CalendarMonthModel calls both directly for each day it holds.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalDate
import com.google.gson.annotations.SerializedName

data class CalendarDate(@SerializedName("id") val id: Int,
                        @SerializedName("date") val date: LocalDate,
                        @SerializedName("day") val day: Int,
                        @SerializedName("month") val month: Int,
                        @SerializedName("year") val year: Int,
                        @SerializedName("holiday") val holiday: Boolean = false,
                        @SerializedName("selected") val selected: Boolean = false,
                        @SerializedName("offerTypes") var offerTypes: List<String>? = null,
                        val isDisabled: Boolean = false) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // LocalDate goes through Java serialization, so the reader casts readSerializable back to
        // LocalDate.
        parcel.writeSerializable(date)
        parcel.writeInt(day)
        parcel.writeInt(month)
        parcel.writeInt(year)
        // Booleans travel as ints 1 or 0 and come back through != 0, so true is written as 1 and
        // read as true.
        parcel.writeInt(if (holiday) 1 else 0)
        parcel.writeInt(if (selected) 1 else 0)
        // A null list is written as a marker that createStringArrayList turns back into null, so
        // offerTypes keeps null apart from an empty list.
        parcel.writeStringList(offerTypes)
        parcel.writeInt(if (isDisabled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CalendarDate> {
        override fun createFromParcel(parcel: Parcel): CalendarDate {
            return CalendarDate(
                parcel.readInt(),
                parcel.readSerializable() as LocalDate,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.createStringArrayList(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<CalendarDate?> {
            return arrayOfNulls(size)
        }
    }
}
