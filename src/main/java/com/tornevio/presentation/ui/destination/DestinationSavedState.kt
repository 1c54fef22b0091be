/*
 * Carries a DestinationModel through view state saving by wrapping the superclass state and
 * writing the model into a one-entry Bundle after it. The Parcel constructor reads the super state
 * first and then that Bundle, in the same order writeToParcel wrote them. It keeps the default
 * empty model if the Bundle is absent, empty, lacks the key or fails to read. CREATOR is the hook
 * the platform calls to rebuild an instance from a parcel.
 */
package com.tornevio.presentation.ui.destination

import android.os.Parcel
import android.os.Parcelable
import android.view.AbsSavedState

import androidx.core.os.bundleOf

class DestinationSavedState : AbsSavedState {
    var model = DestinationModel()

    constructor(superState: Parcelable) : super(superState)

    constructor(parcel: Parcel) : super(parcel) {
        // The model's class loader is passed so the Bundle can unmarshal the DestinationModel
        // entry.
        val b = parcel.readBundle(DestinationModel::class.java.classLoader)
        if (b != null) {
            try {
                if (!b.isEmpty) {
                    if (b.containsKey(DESTINATION_SAVED_STATE_KEY)) {
                        model = b.get(DESTINATION_SAVED_STATE_KEY) as DestinationModel
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        super.writeToParcel(parcel, i)
        try {
            parcel.writeBundle(
                bundleOf(
                    DESTINATION_SAVED_STATE_KEY to model
                )
            )
        } catch (_: Exception) {
        }
    }

    companion object {
        private const val DESTINATION_SAVED_STATE_KEY = "DestinationSavedState"

        @JvmField
        val CREATOR = object : Parcelable.Creator<DestinationSavedState> {
            override fun createFromParcel(parcel: Parcel): DestinationSavedState {
                return DestinationSavedState(parcel)
            }

            override fun newArray(i: Int): Array<DestinationSavedState?> {
                return arrayOfNulls(i)
            }
        }
    }
}
