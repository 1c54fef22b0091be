/*
 * Groups a title with lists of Insurance, Product and Fuel models and passes them through a
 * Parcel. The non-null lists, insurances and fuel, are written as a count followed by their
 * elements. The nullable products and insuranceProducts lists first get a presence marker.
 * createFromParcel mirrors writeToParcel step for step, so adding or reordering a field means
 * changing both.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import com.google.gson.annotations.SerializedName

data class DamageDescriptionsList(
    @SerializedName("title")
    val title: String,
    @SerializedName("insurances")
    val insurances: List<Insurance> = emptyList(),
    @SerializedName("products")
    val products: List<Product>? = null,
    @SerializedName("insuranceProducts")
    val insuranceProducts: List<Product>? = null,
    @SerializedName("fuel")
    val fuel: List<Fuel> = emptyList()
) : Parcelable {

    // Nullable lists are preceded by a marker int: 0 for null, 1 for a present list.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // No marker here because insurances is non-null: an empty list writes only 0 and comes
        // back as an empty list.
        parcel.writeInt(insurances.size)
        for (insurance in insurances) {
            insurance.writeToParcel(parcel, flags)
        }
        // Null products writes a single 0, while an empty list writes 1 then 0, so the reader
        // keeps the difference.
        if (products == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(products.size)
            for (product in products) {
                product.writeToParcel(parcel, flags)
            }
        }
        if (insuranceProducts == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(insuranceProducts.size)
            for (product in insuranceProducts) {
                product.writeToParcel(parcel, flags)
            }
        }
        parcel.writeInt(fuel.size)
        for (fuelItem in fuel) {
            fuelItem.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DamageDescriptionsList> {
        override fun createFromParcel(parcel: Parcel): DamageDescriptionsList {
            // The !! relies on title being non-null when written, since a non-null string from
            // writeString never reads back as null.
            val title = parcel.readString()!!
            val insuranceCount = parcel.readInt()
            val insurances = ArrayList<Insurance>(insuranceCount)
            repeat(insuranceCount) {
                insurances.add(Insurance.CREATOR.createFromParcel(parcel))
            }
            val products: ArrayList<Product>?
            if (parcel.readInt() == 0) {
                products = null
            } else {
                val size = parcel.readInt()
                products = ArrayList(size)
                repeat(size) {
                    products.add(Product.CREATOR.createFromParcel(parcel))
                }
            }
            // Same layout as products, built through a local list: a zero marker leaves
            // insuranceProducts null and reads no size.
            var insuranceProducts: ArrayList<Product>? = null
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<Product>(size)
                repeat(size) {
                    list.add(Product.CREATOR.createFromParcel(parcel))
                }
                insuranceProducts = list
            }
            // The fuel count is read last, matching its place at the end of writeToParcel.
            val fuelCount = parcel.readInt()
            val fuel = ArrayList<Fuel>(fuelCount)
            repeat(fuelCount) {
                fuel.add(Fuel.CREATOR.createFromParcel(parcel))
            }
            return DamageDescriptionsList(title, insurances, products, insuranceProducts, fuel)
        }

        override fun newArray(size: Int): Array<DamageDescriptionsList?> {
            return arrayOfNulls(size)
        }
    }
}
