/*
 * Models a Stripe outcome as one of three cases: a payment method id, an intent id, or an error
 * message. Each case is its own Parcelable with its own CREATOR and a payload of one nullable
 * string. The payload carries no tag naming the case, so it must be read by the same subclass that
 * wrote it.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable

sealed class StripeResult : Parcelable {

    /**
     * methodId may be null; writeString and readString carry a null through unchanged.
     */
    class SuccessPayment(val methodId: String?) : StripeResult() {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(methodId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<SuccessPayment> {
            override fun createFromParcel(parcel: Parcel): SuccessPayment {
                return SuccessPayment(parcel.readString())
            }

            override fun newArray(size: Int): Array<SuccessPayment?> {
                return arrayOfNulls(size)
            }
        }
    }

    class SuccessIntent(val intentId: String?) : StripeResult() {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(intentId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<SuccessIntent> {
            override fun createFromParcel(parcel: Parcel): SuccessIntent {
                return SuccessIntent(parcel.readString())
            }

            override fun newArray(size: Int): Array<SuccessIntent?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Error keeps its message as a plain string, and a null message is written and read back as
     * null, as in the other two cases.
     */
    class Error(val error: String?) : StripeResult() {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(error)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Error> {
            override fun createFromParcel(parcel: Parcel): Error {
                return Error(parcel.readString())
            }

            override fun newArray(size: Int): Array<Error?> {
                return arrayOfNulls(size)
            }
        }
    }
}
