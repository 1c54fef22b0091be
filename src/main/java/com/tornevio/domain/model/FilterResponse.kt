/*
 * Holds the three filter groups from one JSON response and writes them to a Parcel one after
 * another. Each model's fields are written inline by FilterModel.writeToParcel. The reader takes
 * them back in the same order, using readModels, which hands each model to FilterModel.CREATOR.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FilterResponse(
    @SerializedName("types") val types: List<FilterModel>?,
    @SerializedName("fuelPolicies") val fuelPolicies: List<FilterModel>?,
    @SerializedName("categories") val categories: List<FilterModel>?,
) : Parcelable {

    // Each list is prefixed with a 0/1 presence marker and its size
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // With two types the parcel gets 1 and 2, then the fields of each model in turn.
        if (types == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(types.size)
            for (model in types) {
                // A model has no marker of its own. The reader therefore expects exactly size
                // complete models after the size, with nothing in between.
                model.writeToParcel(parcel, flags)
            }
        }
        if (fuelPolicies == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(fuelPolicies.size)
            for (model in fuelPolicies) {
                model.writeToParcel(parcel, flags)
            }
        }
        if (categories == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(categories.size)
            for (model in categories) {
                model.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FilterResponse> {
        override fun createFromParcel(parcel: Parcel): FilterResponse {
            // The lists must be read in the same order they were written: types, then
            // fuelPolicies, then categories.
            val types = readModels(parcel)
            val fuelPolicies = readModels(parcel)
            val categories = readModels(parcel)
            return FilterResponse(types, fuelPolicies, categories)
        }

        /**
         * A marker of 0 returns null. A list written as 1, 0 comes back as an empty ArrayList, not
         * null.
         */
        private fun readModels(parcel: Parcel): ArrayList<FilterModel>? {
            if (parcel.readInt() == 0) {
                return null
            }
            val size = parcel.readInt()
            val models = ArrayList<FilterModel>(size)
            var index = 0
            while (index != size) {
                // Each call uses up exactly one model's fields, so the parcel is left at the start
                // of the next model or the next list.
                models.add(FilterModel.CREATOR.createFromParcel(parcel))
                index++
            }
            return models
        }

        override fun newArray(size: Int): Array<FilterResponse?> {
            return arrayOfNulls(size)
        }
    }
}
