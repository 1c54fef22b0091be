/*
 * Holds an allowEndChat flag, true by default, and makes it Parcelable by writing it as one int
 * and reading it back through the nested Creator.
 */
package com.salesforce.android.smi.network.internal.dto.response.remoteconfig

import android.os.Parcel
import android.os.Parcelable

data class ConversationOptionsConfiguration(
    val allowEndChat: Boolean = true
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Stores true as 1 and false as 0.
        out.writeInt(if(allowEndChat) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ConversationOptionsConfiguration> {
        override fun createFromParcel(parcel: Parcel) : ConversationOptionsConfiguration {
            // Any nonzero int becomes true, so the single read matches the single write above.
            return ConversationOptionsConfiguration(parcel.readInt() != 0);
        }

        override fun newArray(size: Int) : Array<ConversationOptionsConfiguration?>{
            return arrayOfNulls(size);
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConversationOptionsConfiguration> = Creator()
    }
}
