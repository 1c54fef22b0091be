/*
 * Holds one filter option read from JSON by Gson and lets it be passed through an Android Parcel.
 * writeToParcel and CREATOR.createFromParcel must touch the fields in exactly the same order,
 * because a Parcel is read back in sequence. Nullable ints, the value list and the filter type
 * each carry a marker before their value. The reader restores the filter type by its enum name
 * through Filters.valueOf.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.tornevio.presentation.components.filter.Filters

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FilterModel(
    @SerializedName("id") val id: Int?,
    @SerializedName("filterText") val filterText: String?,
    @SerializedName("filterImageUrl") val filterImageUrl: String? = null,
    @SerializedName("drawable") val filterDrawable: Int? = null,
    @SerializedName("values") var filterValues: List<Int>? = null,
    val filterType: Filters?,
    @Expose(serialize = false, deserialize = false)
    var isSelected: Boolean = false
) : Parcelable {

    // Nullable values are prefixed with a 0/1 presence marker
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // With id 7 the parcel gets 1 then 7. A null id becomes a single 0, so the reader must
        // check the marker before reading a value.
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        // No marker is needed here, because Parcel.writeString accepts null and readString gives
        // null back.
        parcel.writeString(filterText)
        parcel.writeString(filterImageUrl)
        if (filterDrawable == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(filterDrawable)
        }
        // The list is copied to a local value because filterValues is a var. A var property cannot
        // be smart-cast to non-null after the null check.
        val values = filterValues
        if (values == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The values [3, 5] are written as 1, 2, 3, 5: the marker, then the size, then each
            // int. The reader uses the size to know how many ints to read.
            parcel.writeInt(values.size)
            for (value in values) {
                parcel.writeInt(value)
            }
        }
        if (filterType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The enum is stored by name. Renaming or removing a Filters constant makes valueOf
            // throw IllegalArgumentException when an older parcel is read.
            parcel.writeString(filterType.name)
        }
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FilterModel> {
        override fun createFromParcel(parcel: Parcel): FilterModel {
            // The first readInt gets the marker. The second readInt runs only when the marker is
            // 1, so the parcel position stays aligned with the writer.
            val id = if (parcel.readInt() == 0) null else parcel.readInt()
            val filterText = parcel.readString()
            val filterImageUrl = parcel.readString()
            val filterDrawable = if (parcel.readInt() == 0) null else parcel.readInt()
            val filterValues: ArrayList<Int>?
            if (parcel.readInt() == 0) {
                filterValues = null
            } else {
                val size = parcel.readInt()
                filterValues = ArrayList(size)
                var index = 0
                // A written size of 0 gives an empty list, not null. Only a marker of 0 gives
                // null.
                while (index != size) {
                    filterValues.add(parcel.readInt())
                    index++
                }
            }
            // The !! depends on the writer always putting a name after a marker of 1.
            val filterType = if (parcel.readInt() != 0) Filters.valueOf(parcel.readString()!!) else null
            val isSelected = parcel.readInt() != 0
            return FilterModel(id, filterText, filterImageUrl, filterDrawable, filterValues, filterType, isSelected)
        }

        /**
         * Android uses this to create typed arrays when it unparcels arrays of FilterModel.
         */
        override fun newArray(size: Int): Array<FilterModel?> {
            return arrayOfNulls(size)
        }
    }

}
