/*
 * Holds the options chosen for one offer: route, pickup day, pickup and dropoff locations,
 * insurances, products, insurance products, fuel choices and a note, plus a uuid. The uuid
 * defaults to a new random string on each construction, and @Expose marks it as neither serialized
 * nor deserialized. isFilled decides from the isSelected flags whether the required choices are
 * made. writeToParcel and the nested creator must handle the fields in one fixed order. Lists that
 * cannot be null are written as a size followed by their items, and nullable lists get an extra 0
 * or 1 flag in front.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalDateTime
import java.util.UUID
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OptionsModel(@SerializedName("route") val route: BookingRoute,
                        @SerializedName("offer") val offer: Int,
                        @SerializedName("pickupDay") val pickupDay: LocalDateTime,
                        @SerializedName("pickup") val pickup: DestinationLocationModel,
                        @SerializedName("dropoff") val dropoff: DestinationLocationModel,
                        @SerializedName("insurances") val insurances: List<Insurance> = emptyList(),
                        @SerializedName("products") val products: List<Product>?,
                        @SerializedName("insuranceProducts") val insuranceProducts: List<Product>?,
                        @SerializedName("fuel") val fuel: List<Fuel> = emptyList(),
                        @SerializedName("note") val note: Note,
                        @Expose(serialize = false, deserialize = false)
                        var uuid: String = UUID.randomUUID().toString()) : Parcelable{

    // A fuel and an insurance must be chosen when offered, and every mandatory product must be selected
    fun isFilled()
            = if (fuel.isNotEmpty() && fuel.none { it.isSelected })
        /**
         * An empty fuel list passes this check; only a non-empty list with nothing selected fails.
         */
        false
    else {
        // Products are examined only inside this branch. With no insurances offered, the result is
        // true even if a mandatory product is unselected.
        if (insurances.isNotEmpty()){
            if (insurances.none { it.isSelected }) {
                false
            } else if(products != null) {
                val mandatoryProducts = products.filter {
                    it.mandatory
                }
                if (mandatoryProducts.isNotEmpty())
                    // Comparing the selected count with the size means every mandatory product
                    // must be selected; for example, with 2 mandatory and 1 selected, 1 != 2 gives
                    // false.
                    mandatoryProducts.count { it.isSelected } == mandatoryProducts.size
                else
                    true
            } else {
                true
            }
        } else {
            true
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nested models write themselves inline in this order, and the creator reads them back
        // through their CREATORs in the same order.
        route.writeToParcel(parcel, flags)
        parcel.writeInt(offer)
        parcel.writeSerializable(pickupDay)
        pickup.writeToParcel(parcel, flags)
        dropoff.writeToParcel(parcel, flags)
        // insurances and fuel are non-null, so they go without a presence flag, unlike products
        // and insuranceProducts.
        parcel.writeInt(insurances.size)
        insurances.forEach { it.writeToParcel(parcel, flags) }
        if(products == null){
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(products.size)
            products.forEach { it.writeToParcel(parcel, flags) }
        }
        if(insuranceProducts == null){
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(insuranceProducts.size)
            insuranceProducts.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeInt(fuel.size)
        fuel.forEach { it.writeToParcel(parcel, flags) }
        note.writeToParcel(parcel, flags)
        // Writing the uuid lets the unparceled copy keep the same identifier instead of drawing a
        // new random one from the default.
        parcel.writeString(uuid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<OptionsModel> = OptionsModelCreator()
    }

    class OptionsModelCreator : Parcelable.Creator<OptionsModel> {
        override fun createFromParcel(parcel: Parcel): OptionsModel {
            // Kotlin evaluates these arguments left to right, so the reads follow the write order
            // field by field. Adding or moving a field on only one side misaligns everything after
            // it.
            return OptionsModel(
                BookingRoute.CREATOR.createFromParcel(parcel),
                parcel.readInt(),
                parcel.readSerializable() as LocalDateTime,
                DestinationLocationModel.CREATOR.createFromParcel(parcel),
                DestinationLocationModel.CREATOR.createFromParcel(parcel),
                run {
                    // The size was written just before the items, and a size of 0 gives an empty
                    // list.
                    val insurancesSize = parcel.readInt()
                    val insurances = ArrayList<Insurance>(insurancesSize)
                    for (i in 0 until insurancesSize) {
                        insurances.add(Insurance.CREATOR.createFromParcel(parcel))
                    }
                    insurances
                },
                if(parcel.readInt() == 0){
                    null
                } else {
                    val productsSize = parcel.readInt()
                    val products = ArrayList<Product>(productsSize)
                    for (i in 0 until productsSize) {
                        products.add(Product.CREATOR.createFromParcel(parcel))
                    }
                    products
                },
                if(parcel.readInt() == 0){
                    null
                } else {
                    val insuranceProductsSize = parcel.readInt()
                    val insuranceProducts = ArrayList<Product>(insuranceProductsSize)
                    for (i in 0 until insuranceProductsSize) {
                        insuranceProducts.add(Product.CREATOR.createFromParcel(parcel))
                    }
                    insuranceProducts
                },
                run {
                    val fuelSize = parcel.readInt()
                    val fuel = ArrayList<Fuel>(fuelSize)
                    for (i in 0 until fuelSize) {
                        fuel.add(Fuel.CREATOR.createFromParcel(parcel))
                    }
                    fuel
                },
                Note.CREATOR.createFromParcel(parcel),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<OptionsModel?> {
            return arrayOfNulls(size)
        }
    }

}
