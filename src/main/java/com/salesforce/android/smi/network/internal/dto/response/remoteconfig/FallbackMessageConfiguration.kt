/*
 * Holds whether a fallback message is enabled and its optional text. The @Json names map the
 * isFallbackMessageEnabled and fallbackMessageContent keys onto shorter property names. Both
 * values are parcelled.
 */
package com.salesforce.android.smi.network.internal.dto.response.remoteconfig

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class FallbackMessageConfiguration(
    @Json(name = "isFallbackMessageEnabled")
    val isEnabled: Boolean = false,

    @Json(name = "fallbackMessageContent")
    val content: String? = null
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Order matters here: the int flag is written first and the string second, and
        // createFromParcel reads them back in that same order.
        out.writeInt(if(isEnabled) 1 else 0)
        // A null content is written as null and restores as null.
        out.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<FallbackMessageConfiguration> {
        override fun createFromParcel(parcel: Parcel) : FallbackMessageConfiguration {
            return FallbackMessageConfiguration(parcel.readInt() != 0, parcel.readString());
        }

        override fun newArray(size: Int) : Array<FallbackMessageConfiguration?>{
            return arrayOfNulls(size);
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FallbackMessageConfiguration> = Creator()
    }
}
