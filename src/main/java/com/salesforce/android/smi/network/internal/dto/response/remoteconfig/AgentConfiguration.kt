/*
 * Wraps one boolean flag, true by default, so that it can be written to and rebuilt from an
 * Android Parcel as a single int.
 */
package com.salesforce.android.smi.network.internal.dto.response.remoteconfig

import android.os.Parcel
import android.os.Parcelable

data class AgentConfiguration(
    val useProgressIndicators: Boolean = true
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Writes 1 for true and 0 for false, and createFromParcel reads any nonzero value back as
        // true.
        out.writeInt(if(useProgressIndicators) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<AgentConfiguration> {
        override fun createFromParcel(parcel: Parcel) : AgentConfiguration {
            return AgentConfiguration(parcel.readInt() != 0);
        }

        override fun newArray(size: Int) : Array<AgentConfiguration?>{
            return arrayOfNulls(size);
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AgentConfiguration> = Creator()
    }
}
