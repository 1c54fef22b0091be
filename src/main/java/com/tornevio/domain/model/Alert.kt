/*
 * Parcelable, Gson-mapped model of an alert on an offer, with optional start and end times in
 * milliseconds that are also exposed as formatted strings.
 */
package com.tornevio.domain.model

import datetime.toZoned
import android.os.Parcel
import android.os.Parcelable
import java.time.format.DateTimeFormatter
import com.google.gson.annotations.SerializedName

data class Alert(
    @SerializedName("id")
    val id: String,
    @SerializedName("offer")
    val offer: Offer,
    @SerializedName("notifyViaEmail")
    val isNotify: Boolean,
    @SerializedName("startDateMs")
    val startDateMs: Long?,
    @SerializedName("endDateMs")
    val endDateMs: Long?
): Parcelable {

    /**
     * Field order here must match createFromParcel exactly; each nullable long is preceded by a
     * 0/1 presence flag, e.g. a null value writes just 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // Offer is written inline with no marker of its own, so Offer.CREATOR must read back
        // exactly what Offer writes.
        offer.writeToParcel(dest, flags)
        dest.writeInt(if (isNotify) 1 else 0)
        if (startDateMs == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(startDateMs)
        }
        if (endDateMs == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(endDateMs)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Alert> {
        override fun createFromParcel(parcel: Parcel): Alert {
            return Alert(
                parcel.readString()!!,
                Offer.CREATOR.createFromParcel(parcel),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<Alert?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Formats endDateMs as day.abbreviated-month.year via toZoned; null gives an empty string.
     */
    val endDate: String
        get() = endDateMs?.let {
            DateTimeFormatter.ofPattern("dd.MMM.yyyy").format(it.toZoned())
        } ?: ""

    val startDate: String
        get() = startDateMs?.let {
            DateTimeFormatter.ofPattern("dd.MMM.yyyy").format(it.toZoned())
        } ?: ""
}
