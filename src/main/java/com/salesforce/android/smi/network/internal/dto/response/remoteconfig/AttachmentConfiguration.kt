/*
 * Carries one endUserToAgent flag, true by default, and implements Parcelable by storing that flag
 * as a single int.
 */
package com.salesforce.android.smi.network.internal.dto.response.remoteconfig

import android.os.Parcel
import android.os.Parcelable

data class AttachmentConfiguration(
    val endUserToAgent: Boolean = true
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Encodes the flag as 1 or 0, and the Creator reads it with a nonzero test, so true
        // restores as true.
        out.writeInt(if(endUserToAgent) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<AttachmentConfiguration> {
        override fun createFromParcel(parcel: Parcel) : AttachmentConfiguration {
            return AttachmentConfiguration(parcel.readInt() != 0);
        }

        override fun newArray(size: Int) : Array<AttachmentConfiguration?>{
            return arrayOfNulls(size);
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AttachmentConfiguration> = Creator()
    }
}
