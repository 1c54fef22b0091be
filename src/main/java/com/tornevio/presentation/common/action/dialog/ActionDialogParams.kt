/*
 * Carries the three string resource ids that ActionDialog shows, as a Parcelable so they can
 * travel in navigation arguments.
 */
package com.tornevio.presentation.common.action.dialog

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.StringRes

data class ActionDialogParams(
    @StringRes val title: Int,
    @StringRes val subtitle: Int,
    @StringRes val buttonTitle: Int,
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Fields are written as ints in title, subtitle, button order, and createFromParcel reads them
     * back in that same order, so both must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(title)
        dest.writeInt(subtitle)
        dest.writeInt(buttonTitle)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActionDialogParams> =
            object : Parcelable.Creator<ActionDialogParams> {
                override fun createFromParcel(parcel: Parcel): ActionDialogParams =
                    ActionDialogParams(parcel.readInt(), parcel.readInt(), parcel.readInt())

                override fun newArray(size: Int): Array<ActionDialogParams?> = arrayOfNulls(size)
            }
    }
}
