/*
 * Offer is an offer record that Gson fills from JSON keys and that Android can pass between
 * components as a Parcelable. writeToParcel flattens every field into a Parcel, and
 * OfferParcelCreator rebuilds an Offer by reading the same values back in the same order. Nothing
 * in the stream names the fields, so the two sequences must change together. Nullable numbers and
 * nested objects carry a 0/1 presence flag, and lists add an element count. sortNumber turns
 * offerType into a rank for ordering offers.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.tornevio.presentation.type.OffersType
import java.time.LocalDateTime
import mapper.OffersTypeMapper
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * offerGroup has no default value, so every caller, including the parcel creator, must pass it
 * explicitly, even when it is null.
 */
data class Offer(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("fromName") val fromName: String? = null,
    @SerializedName("toName") val toName: String? = null,
    @SerializedName("fromThing") val fromThing: Int? = null,
    @SerializedName("toThing") val toThing: Int? = null,
    @SerializedName("toCity") val toCity: Int? = null,
    @SerializedName("locale") val locale: String = "",
    @SerializedName("url") val url: String = "",
    @SerializedName("distance") val distance: Int? = null,
    @SerializedName("amountOfTime") val amountOfTime: String? = null,
    @SerializedName("price") val price: String? = null,
    @SerializedName("priceDisplay") val priceDisplay: String? = null,
    @SerializedName("priceDisplayShort") val priceDisplayShort: String? = null,
    @SerializedName("availableStart") val availableStart: LocalDateTime? = null,
    @SerializedName("availableEnd") val availableEnd: LocalDateTime? = null,
    @SerializedName("offerType") val offerType: String? = null,
    @SerializedName("originStation") val originStation: DestinationLocationModel? = null,
    @SerializedName("stations") val stations: List<DestinationLocationModel>? = null,
    @SerializedName("vehicleDTO") val vehicle: CarModel? = null,
    @SerializedName("offerGroup") val offerGroup: List<OfferGroupDto>?,
    @SerializedName("latestDelivery") val latestDelivery: LocalDateTime? = null,
    @Expose(deserialize = false, serialize = false) val isStandard: Boolean = false,
    val earliestPickupTime: LocalDateTime? = null
) : Parcelable {
    // Both OrEmpty getters turn a missing name into an empty string for callers that need a
    // non-null String.
    val fromNameOrEmpty: String
        get() = fromName.orEmpty()
    val toNameOrEmpty: String
        get() = toName.orEmpty()

    // Lower numbers rank first: a special offer yields 1, a 1 euro offer 2 and an express offer 3.
    // Any other value from OffersTypeMapper.fromValue yields 4, including what it returns for a
    // null offerType.
    val sortNumber: Int
        get() {
            return when (OffersTypeMapper.fromValue(offerType)) {
                OffersType.OFFER_TYPE_SPECIAL -> 1
                OffersType.OFFER_TYPE_1_EURO -> 2
                OffersType.OFFER_TYPE_EXPRESS -> 3
                else -> 4
            }
        }

    // Returning 0 reports that the parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Each nullable Int is written as a flag followed by the value only when it is present. For
    // example, id = 7 writes 1 then 7, and a null id writes only 0. createFromParcel reads the
    // flag first to know whether a value follows.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(id)
        }
        // Parcel.writeString accepts null, so nullable strings need no flag of their own.
        dest.writeString(this.fromName)
        dest.writeString(this.toName)
        if (this.fromThing == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.fromThing)
        }
        if (this.toThing == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.toThing)
        }
        if (this.toCity == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.toCity)
        }
        dest.writeString(this.locale)
        dest.writeString(this.url)
        if (this.distance == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.distance)
        }
        dest.writeString(this.amountOfTime)
        dest.writeString(this.price)
        dest.writeString(this.priceDisplay)
        dest.writeString(this.priceDisplayShort)
        // LocalDateTime values go through Java serialization, and writeSerializable also accepts
        // null.
        dest.writeSerializable(this.availableStart)
        dest.writeSerializable(this.availableEnd)
        dest.writeString(this.offerType)

        // A nested object writes its presence flag and then its own fields through its
        // writeToParcel. The creator reads it back with that type's CREATOR.
        if (this.originStation == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            this.originStation.writeToParcel(dest, flags)
        }

        // A list writes a presence flag, then its size, then each element in turn. Two stations,
        // for example, write 1, then 2, then both stations. The reader uses the size to know how
        // many elements to rebuild.
        if (this.stations == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.stations.size)
            for (station in this.stations) {
                station.writeToParcel(dest, flags)
            }
        }

        if (this.vehicle == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            this.vehicle.writeToParcel(dest, flags)
        }

        if (this.offerGroup == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.offerGroup.size)
            for (group in this.offerGroup) {
                group.writeToParcel(dest, flags)
            }
        }

        dest.writeSerializable(this.latestDelivery)
        // The Boolean is stored as an Int, 1 for true and 0 for false, and the reader treats any
        // non-zero value as true.
        dest.writeInt(if (this.isStandard) 1 else 0)
        dest.writeSerializable(this.earliestPickupTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Offer> = OfferParcelCreator()
    }

    class OfferParcelCreator : Parcelable.Creator<Offer> {
        override fun createFromParcel(source: Parcel): Offer {
            // Each read mirrors one write in writeToParcel. A 0 flag means no value follows, and
            // any other flag means the next Int is the value.
            val id: Int? = if (source.readInt() == 0) {
                null
            } else {
                source.readInt()
            }
            val fromName: String? = source.readString()
            val toName: String? = source.readString()
            val fromThing: Int? = if (source.readInt() == 0) {
                null
            } else {
                source.readInt()
            }
            val toThing: Int? = if (source.readInt() == 0) {
                null
            } else {
                source.readInt()
            }
            val toCity: Int? = if (source.readInt() == 0) {
                null
            } else {
                source.readInt()
            }
            // These two are read as nullable and then asserted with !! when the Offer is built.
            // The assertion holds only because writeToParcel always writes the non-null locale and
            // url fields here.
            val locale: String? = source.readString()
            val url: String? = source.readString()
            val distance: Int? = if (source.readInt() == 0) {
                null
            } else {
                source.readInt()
            }
            val amountOfTime: String? = source.readString()
            val price: String? = source.readString()
            val priceDisplay: String? = source.readString()
            val priceDisplayShort: String? = source.readString()
            // readSerializable returns Any?, so the result is cast back; a null that was written
            // comes back as null.
            val availableStart: LocalDateTime? = source.readSerializable() as LocalDateTime?
            val availableEnd: LocalDateTime? = source.readSerializable() as LocalDateTime?
            val offerType: String? = source.readString()
            val originStation: DestinationLocationModel? = if (source.readInt() == 0) {
                null
            } else {
                DestinationLocationModel.CREATOR.createFromParcel(source)
            }
            // The list is rebuilt as an ArrayList whose capacity is preset from the parcelled
            // count. The loop then reads exactly that many elements, keeping the stream aligned
            // for the fields that follow.
            val stations: ArrayList<DestinationLocationModel>? = if (source.readInt() == 0) {
                null
            } else {
                val size = source.readInt()
                val stationsTemp: ArrayList<DestinationLocationModel> = ArrayList(size)
                for (i in 0 until size) {
                    stationsTemp.add(DestinationLocationModel.CREATOR.createFromParcel(source))
                }
                stationsTemp
            }
            val vehicle: CarModel? = if (source.readInt() == 0) {
                null
            } else {
                CarModel.CREATOR.createFromParcel(source)
            }
            val offerGroup: ArrayList<OfferGroupDto>? = if (source.readInt() == 0) {
                null
            } else {
                val size = source.readInt()
                val offerGroupTemp = ArrayList<OfferGroupDto>(size)
                for (i in 0 until size) {
                    offerGroupTemp.add(OfferGroupDto.CREATOR.createFromParcel(source))
                }
                offerGroupTemp
            }
            // The last three values must stay in the same order as the final writes in
            // writeToParcel.
            val latestDelivery: LocalDateTime? = source.readSerializable() as LocalDateTime?
            val isStandard: Boolean = source.readInt() != 0

            val earliestPickupTime: LocalDateTime? = source.readSerializable() as LocalDateTime?

            return Offer(
                id,
                fromName,
                toName,
                fromThing,
                toThing,
                toCity,
                locale!!,
                url!!,
                distance,
                amountOfTime,
                price,
                priceDisplay,
                priceDisplayShort,
                availableStart,
                availableEnd,
                offerType,
                originStation,
                stations,
                vehicle,
                offerGroup,
                latestDelivery,
                isStandard,
                earliestPickupTime
            )
        }

        /**
         * newArray returns an array of nulls of the requested size, for the framework to fill when
         * it reads arrays of offers.
         */
        override fun newArray(size: Int): Array<Offer?> {
            return arrayOfNulls(size)
        }
    }
}
