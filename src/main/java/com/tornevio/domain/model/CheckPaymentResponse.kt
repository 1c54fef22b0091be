/*
 * Carries a payment-check reply, mapped by Gson from the keys shown, and makes it Parcelable. It
 * holds a payment intent id, an optional client secret, two flags and an optional error message.
 * writeToParcel and the parcel constructor use the same fixed order: three strings around two
 * ints.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CheckPaymentResponse(
        @SerializedName("paymentIntentId")
        val paymentIntentId: String,
        @SerializedName("payment_intent_client_secret")
        val paymentIntentClientSecret: String?,
        @SerializedName("requires_action")
        val requiresAction: Boolean,
        @SerializedName("requires_capture")
        val requiresCapture: Boolean,
        @SerializedName("error")
        val error: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(paymentIntentId)
        parcel.writeString(paymentIntentClientSecret)
        // Booleans are stored as 1 or 0. On reading, any nonzero int counts as true.
        parcel.writeInt(if (requiresAction) 1 else 0)
        parcel.writeInt(if (requiresCapture) 1 else 0)
        parcel.writeString(error)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CheckPaymentResponse> {
        override fun createFromParcel(parcel: Parcel): CheckPaymentResponse {
            return CheckPaymentResponse(parcel)
        }

        override fun newArray(size: Int): Array<CheckPaymentResponse?> {
            return arrayOfNulls(size)
        }
    }
}
