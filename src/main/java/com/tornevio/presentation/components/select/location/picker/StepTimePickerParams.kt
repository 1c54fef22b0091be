/*
 * Carries time picker settings as a Parcelable, created through Builder. writeToParcel and CREATOR
 * must use the same field order: title, minTime, maxTime, a presence flag for multipleOpeningHours
 * followed by its size and each pair, then timeSelected. Any field that is added must be written
 * and read at the same position in both.
 */
package com.tornevio.presentation.components.select.location.picker

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalTime

class StepTimePickerParams private constructor(
    val title: Int,
    val minTime: LocalTime,
    val maxTime: LocalTime,
    val multipleOpeningHours: ArrayList<Pair<LocalTime, LocalTime>>?,
    val timeSelected: LocalTime?
) : Parcelable {
    /**
     * Builder values are copied into the immutable fields, so later Builder changes don't affect a
     * built instance.
     */
    private constructor(builder: Builder) : this(
        title = builder.title,
        minTime = builder.minTime,
        maxTime = builder.maxTime,
        timeSelected = builder.timeSelected,
        multipleOpeningHours = builder.multipleOpeningHours
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(title)
            writeSerializable(minTime)
            writeSerializable(maxTime)
            // A null list is written as 0 alone. For example, two ranges are written as 1, 2, then
            // each Pair serialized, and CREATOR reads them back in the same way.
            multipleOpeningHours.apply {
                if (this == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeInt(size)
                    forEach { item -> dest.writeSerializable(item) }
                }
            }
            // timeSelected may be null, which writeSerializable accepts; it is read back through a
            // nullable cast.
            writeSerializable(timeSelected)
        }
    }

    class Builder {
        var title: Int = -1
        /**
         * minTime and maxTime default to the clock time when the Builder is constructed, not when
         * build is called.
         */
        var minTime: LocalTime = LocalTime.now()
        var maxTime: LocalTime = LocalTime.now()
        var timeSelected: LocalTime? = null
        var multipleOpeningHours: ArrayList<Pair<LocalTime, LocalTime>>? = null

        fun build() = StepTimePickerParams(this)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StepTimePickerParams> {
            override fun createFromParcel(parcel: Parcel): StepTimePickerParams {
                return with(parcel) {
                    StepTimePickerParams(
                        title = readInt(),
                        minTime = readSerializable() as LocalTime,
                        maxTime = readSerializable() as LocalTime,
                        multipleOpeningHours = if (readInt() != 0) {
                            val size = readInt()
                            // The list is preallocated to the written size before the pairs are
                            // read.
                            ArrayList<Pair<LocalTime, LocalTime>>(size).apply {
                                repeat(size) {
                                    add(readSerializable() as Pair<LocalTime, LocalTime>)
                                }
                            }
                        } else null,
                        timeSelected = readSerializable() as LocalTime?
                    )
                }
            }

            override fun newArray(size: Int): Array<StepTimePickerParams?> = arrayOfNulls(size)
        }
    }

}
