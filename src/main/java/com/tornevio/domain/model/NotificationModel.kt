/*
 * Holds one trip notification, filled from JSON by Gson through the SerializedName keys and passed
 * between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must walk
 * the fields in the same order, because a Parcel holds no field names, only a sequence of values.
 * Each nullable number or Boolean goes in behind a 0/1 presence flag, while strings and dates go
 * in directly. groupedTrips nests whole models, so writing and reading recurse into each child
 * with the same layout.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalDateTime
import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so JSON or callers may omit any of them. createFromParcel
 * rebuilds the object by constructor position, so adding or reordering a property means updating
 * both Parcel methods.
 */
data class NotificationModel(
    @field:SerializedName("fromName") val fromName: String? = null,
    @field:SerializedName("fromId") val fromId: Int? = null,
    @field:SerializedName("fromLatitude") val fromLatitude: Double? = null,
    @field:SerializedName("fromLongitude") val fromLongitude: Double? = null,
    @field:SerializedName("toName") val toName: String? = null,
    @field:SerializedName("toId") val toId: Int? = null,
    @field:SerializedName("toLatitude") val toLatitude: Double? = null,
    @field:SerializedName("toLongitude") val toLongitude: Double? = null,
    @field:SerializedName("vehicleInfo") val vehicleInfo: String? = null,
    @field:SerializedName("vehiclePicture") val vehiclePicture: String? = null,
    @field:SerializedName("brandLogoUrl") val brandLogoUrl: String? = null,
    @field:SerializedName("offerStartDate") val offerStartDate: LocalDateTime? = null,
    @field:SerializedName("offerEndDate") val offerEndDate: LocalDateTime? = null,
    @field:SerializedName("groupedTrips") val groupedTrips: List<NotificationModel>? = null,
    @field:SerializedName("groupedTrip") val groupedTrip: Boolean? = null,
    @field:SerializedName("id") val id: Int? = null,
    @field:SerializedName("brandName") val brandName: String? = null,
    @field:SerializedName("status") val status: String? = null
) : Parcelable {
    /**
     * Returns 0 because no file descriptors or other special objects are written.
     */
    override fun describeContents(): Int {
        return 0
    }


    /**
     * A null number writes only flag 0, while a present one writes flag 1 and then the value. For
     * example, fromId = 42 writes 1 and then 42. Strings get no flag because writeString and
     * readString carry null themselves.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fromName)
        if (fromId == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(fromId)
        }
        if (fromLatitude == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeDouble(fromLatitude)
        }
        if (fromLongitude == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeDouble(fromLongitude)
        }
        dest.writeString(toName)
        if (toId == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(toId)
        }
        if (toLatitude == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeDouble(toLatitude)
        }
        if (toLongitude == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeDouble(toLongitude)
        }
        dest.writeString(vehicleInfo)
        dest.writeString(vehiclePicture)
        dest.writeString(brandLogoUrl)
        // LocalDateTime is Serializable, so both dates go through Java serialization and are read
        // back with readSerializable.
        dest.writeSerializable(offerStartDate)
        dest.writeSerializable(offerEndDate)
        // The layout is the flag, then the count, then each child's full field sequence inline.
        // For example, two children write 1, 2, all of child A's fields, then all of child B's,
        // including any nested groupedTrips of their own.
        if (groupedTrips == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(groupedTrips.size)
            for (tmp in groupedTrips) {
                tmp.writeToParcel(dest, flags)
            }
        }
        if (groupedTrip == null) dest.writeInt(0) else {
            dest.writeInt(1)
            // Together with the flag this gives three states: null writes 0, true writes 1 and 1,
            // and false writes 1 and 0.
            dest.writeInt(if (groupedTrip) 1 else 0)
        }
        if (id == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(id)
        }
        dest.writeString(brandName)
        dest.writeString(status)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotificationModel> =
            object : Parcelable.Creator<NotificationModel> {
                // Each read consumes the next value in the Parcel. A single mismatch with the
                // write order shifts every later read onto the wrong field.
                override fun createFromParcel(parcel: Parcel): NotificationModel {
                    val _fromName: String?
                    _fromName = parcel.readString()
                    val _fromId: Int?
                    if (parcel.readInt() == 0) _fromId = null else _fromId = parcel.readInt()
                    val _fromLatitude: Double?
                    if (parcel.readInt() == 0) _fromLatitude = null else _fromLatitude =
                        parcel.readDouble()
                    val _fromLongitude: Double?
                    if (parcel.readInt() == 0) _fromLongitude = null else _fromLongitude =
                        parcel.readDouble()
                    val _toName: String?
                    _toName = parcel.readString()
                    val _toId: Int?
                    if (parcel.readInt() == 0) _toId = null else _toId = parcel.readInt()
                    val _toLatitude: Double?
                    if (parcel.readInt() == 0) _toLatitude = null else _toLatitude =
                        parcel.readDouble()
                    val _toLongitude: Double?
                    if (parcel.readInt() == 0) _toLongitude = null else _toLongitude =
                        parcel.readDouble()
                    val _vehicleInfo: String?
                    _vehicleInfo = parcel.readString()
                    val _vehiclePicture: String?
                    _vehiclePicture = parcel.readString()
                    val _brandLogoUrl: String?
                    _brandLogoUrl = parcel.readString()
                    val _offerStartDate: LocalDateTime?
                    _offerStartDate = parcel.readSerializable() as LocalDateTime?
                    val _offerEndDate: LocalDateTime?
                    _offerEndDate = parcel.readSerializable() as LocalDateTime?
                    val _groupedTrips: MutableList<NotificationModel>?
                    if (parcel.readInt() == 0) _groupedTrips = null
                    else {
                        // The count written before the children tells how many nested models
                        // follow.
                        val _tmpGroupedTrips_size: Int
                        _tmpGroupedTrips_size = parcel.readInt()
                        val _tmpGroupedTrips: MutableList<NotificationModel> =
                            ArrayList(_tmpGroupedTrips_size)
                        for (_tmpGroupedTrips_i in 0 until _tmpGroupedTrips_size) {
                            val _item: NotificationModel
                            // This recursive call consumes exactly one child's block, leaving the
                            // Parcel positioned at the next child or at the groupedTrip flag.
                            _item = NotificationModel.CREATOR.createFromParcel(parcel)
                            _tmpGroupedTrips.add(_item)
                        }
                        _groupedTrips = _tmpGroupedTrips
                    }
                    val _groupedTrip: Boolean?
                    if (parcel.readInt() == 0) _groupedTrip = null else {
                        val tmpGroupedTrip: Int
                        tmpGroupedTrip = parcel.readInt()
                        // Any nonzero int becomes true, which matches the 1 that the writer uses.
                        _groupedTrip = tmpGroupedTrip != 0
                    }
                    val _id: Int?
                    if (parcel.readInt() == 0) _id = null else _id = parcel.readInt()
                    val _brandName: String?
                    _brandName = parcel.readString()
                    val _status: String?
                    _status = parcel.readString()
                    // Arguments are positional and must follow the constructor's declaration
                    // order.
                    return NotificationModel(
                        _fromName, _fromId, _fromLatitude, _fromLongitude,
                        _toName, _toId, _toLatitude, _toLongitude,
                        _vehicleInfo, _vehiclePicture, _brandLogoUrl, _offerStartDate,
                        _offerEndDate, _groupedTrips, _groupedTrip, _id,
                        _brandName, _status
                    )
                }

                // Creates an empty array of the requested size, as Parcelable.Creator requires.
                override fun newArray(size: Int): Array<NotificationModel?> {
                    return arrayOfNulls<NotificationModel>(size)
                }
            }
    }
}
