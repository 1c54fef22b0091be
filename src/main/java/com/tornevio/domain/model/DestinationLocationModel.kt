/*
 * Holds a rental location (coordinates, address, opening hours, offer hours and offer identifiers)
 * read from JSON under Gson field names, and passes it between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel form a pair: the reader takes values in exactly the
 * order the writer emits them. Any field added, removed or reordered in one must change the same
 * way in the other. Nullable non-string values are preceded by an int flag, 0 for null and 1 for
 * present, and nested lists are preceded by their size.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import java.time.LocalTime
import com.google.gson.annotations.SerializedName

/**
 * @param isPickup = true for Pickup, = false for Dropoff
 */
data class DestinationLocationModel(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("latitude") val latitude: Double?,
    @SerializedName("longitude") val longitude: Double?,
    @SerializedName("street") val street: String? = null,
    @SerializedName("postalCode") val postalCode: String? = null,
    @SerializedName("city") val city: String? = null,
    @SerializedName("cityName") val cityName: String? = null,
    @SerializedName("cityId") val cityId: Int? = null,
    @SerializedName("hours") val hours: List<String>? = null, // DAILY OPENING HOURS
    @SerializedName("specialOpeningHours") val specialOpeningHours: List<SpecialOpeningHours>? = null, // Special opening hours
    @SerializedName("phoneNumber") val phoneNumber: String? = null,
    @SerializedName("contact") val contact: String? = null,
    @SerializedName("rentalCompanyPictureUrl") val rentalCompanyPictureUrl: String? = null,
    @SerializedName("times") val times: List<Time>? = null, // OFFER HOURS
    @SerializedName("leadingTime") val leadingTime: Long? = null, // leading time in minutes
    @SerializedName("offersCount") val offersCount: OffersCount? = null,
    @SerializedName("offerType") val offerType: String? = null, // PICK-UP OR DROP-OFF
    @SerializedName("specialPickUpTimeFrom") val specialPickupTimeFrom: String? = null, // OFFER PICK-UP HOUR TIME FROM
    @SerializedName("specialPickUpTimeUntil") val specialPickupTimeUntil: String? = null, // OFFER PICK-UP HOUR TIME UNTIL
    @SerializedName("specialDropOffTimeFrom") val specialDropOffTimeFrom: String? = null, // OFFER DROP-OFF HOUR TIME FROM
    @SerializedName("specialDropOffTimeUntil") val specialDropOffTimeUntil: String? = null, // OFFER DROP-OFF HOUR TIME UNTIL
    var offerId: Int? = null,
    var offerTypeName: String? = null,
    val isPickup : Boolean = true,
    /** A spot whose tap picks a location rather than a station of a route; the map alone sets it. */
    val isLocationOnly: Boolean = false
    ) : Parcelable {
    // Joins street, then postal code and city, onto two lines; for example "Main St 1", "1010" and
    // "Springfield" give "Main St 1\n1010 Springfield".
    val address get() = "$street\n$postalCode $city"
    // Yields a map position only when both coordinates are present; if either one is null, the
    // result is null.
    val latLng get() = if (latitude == null || longitude == null) null else LatLng(latitude, longitude)
    val cityNameOrEmpty get() = cityName?: ""
    // defaults to 120 minutes when no leading time is set
    val todayLeadingTime: LocalTime get() = LocalTime.now().plusMinutes(leadingTime ?: 120L)

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run{
        writeInt(id)
        writeString(name)
        // Parcel has no null double, so a flag int comes first. A null latitude takes one int, and
        // a present one takes an int plus a double; createFromParcel reads the flag before
        // deciding whether to read the value.
        if (latitude == null) writeInt(0) else{
            writeInt(1)
            writeDouble(latitude)
        }
        if (longitude == null) writeInt(0) else {
            writeInt(1)
            writeDouble(longitude)
        }
        writeString(street)
        writeString(postalCode)
        writeString(city)
        writeString(cityName)
        if (cityId== null) writeInt(0) else{
            writeInt(1)
            writeInt(cityId)
        }
        // hours needs no separate flag, because writeStringList records a null list itself and
        // createStringArrayList reads it back as null.
        writeStringList(hours)
        if (specialOpeningHours==null)writeInt(0) else{
            writeInt(1)
            // The count goes before the items so the reader can size its list. Each
            // SpecialOpeningHours then writes itself in place, and its CREATOR must take exactly
            // what it wrote, or every later field is shifted.
            writeInt(specialOpeningHours.size)
            specialOpeningHours.forEach { it.writeToParcel(this, flags) }
        }
        writeString(phoneNumber)
        writeString(contact)
        writeString(rentalCompanyPictureUrl)

        if (times==null)writeInt(0) else{
            writeInt(1)
            writeInt(times.size)
            times.forEach { it.writeToParcel(this, flags) }
        }

        if (leadingTime==null)writeInt(0) else{
            writeInt(1)
            writeLong(leadingTime)
        }

        if (offersCount==null)writeInt(0) else{
            writeInt(1)
            offersCount.writeToParcel(this, flags)
        }

        writeString(offerType)
        writeString(specialPickupTimeFrom)
        writeString(specialPickupTimeUntil)
        writeString(specialDropOffTimeFrom)
        writeString(specialDropOffTimeUntil)
        if (offerId==null)writeInt(0) else{
            writeInt(1)
            // offerId is a var, so Kotlin cannot smart-cast it after the null check, and it is
            // forced non-null here.
            writeInt(offerId!!)
        }
        writeString(offerTypeName)

        // The Boolean goes out as 1 or 0, and the reader treats any nonzero int as true.
        writeInt(if (isPickup)1 else 0)
        // run returns its last expression, and writeToParcel must return Unit, so the block ends
        // with it.
        Unit
    }

    // 0 means the parcel carries no file descriptors.
    override fun describeContents() = 0

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<DestinationLocationModel> {
            override fun createFromParcel(parcel: Parcel): DestinationLocationModel {
                // Kotlin evaluates named arguments in the order written, and that order keeps the
                // reads in step with the writes; moving an argument here changes which parcel
                // value it receives.
                return DestinationLocationModel(
                    id = parcel.readInt(),
                    name = parcel.readString(),
                    latitude = if(parcel.readInt() ==0)null else parcel.readDouble(),
                    longitude = if(parcel.readInt() ==0)null else parcel.readDouble(),
                    street = parcel.readString(),
                    postalCode = parcel.readString(),
                    city = parcel.readString(),
                    cityName = parcel.readString(),
                    cityId = if (parcel.readInt()==0) null else parcel.readInt(),
                    hours = parcel.createStringArrayList(),
                    specialOpeningHours = if (parcel.readInt()==0) null else MutableList(parcel.readInt()) {
                        // MutableList runs its initializer once per index in order, so a count of
                        // 3 reads three items back to back.
                        SpecialOpeningHours.CREATOR.createFromParcel(parcel) },
                    phoneNumber = parcel.readString(),
                    contact = parcel.readString(),
                    rentalCompanyPictureUrl = parcel.readString(),
                    times = if (parcel.readInt()==0) null else MutableList(parcel.readInt()) {
                        Time.CREATOR.createFromParcel(parcel) },
                    leadingTime = if (parcel.readInt()==0) null else parcel.readLong(),
                    offersCount = if (parcel.readInt()==0) null else OffersCount.CREATOR.createFromParcel(parcel),
                    offerType = parcel.readString(),
                    specialPickupTimeFrom = parcel.readString(),
                    specialPickupTimeUntil = parcel.readString(),
                    specialDropOffTimeFrom = parcel.readString(),
                    specialDropOffTimeUntil = parcel.readString(),
                    offerId= if (parcel.readInt()==0) null else parcel.readInt(),
                    offerTypeName= parcel.readString(),
                    isPickup= parcel.readInt()!=0
                )
            }

            // Returns an array of the requested size filled with nulls.
            override fun newArray(size: Int): Array<DestinationLocationModel?> = arrayOfNulls(size)
        }
    }

}
