/*
 * Holds nullable car, pickup and dropoff place and time, fuel, products, insurance, price, payment
 * type and voucher data that Gson fills from the JSON keys given by @SerializedName, and lets
 * Android pass it through a Parcel. writeToParcel lays the fields out in declaration order, and
 * CREATOR.createFromParcel must read them back in exactly that order. A Parcel carries no field
 * names, so one step out of order shifts every later read. Nested models use their own
 * writeToParcel and CREATOR, so those pairs must match as well.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.tornevio.domain.type.PaymentType
import java.time.LocalDateTime
import java.util.ArrayList
import com.google.gson.annotations.SerializedName

data class ContactInformationResponse(
    @SerializedName("car")
    val car: SummaryCar?,
    @SerializedName("pickupDay")
    val pickupDay: LocalDateTime?,
    @SerializedName("pickup")
    val pickup: DestinationLocationModel?,
    @SerializedName("dropoffDay")
    val dropoffDay: LocalDateTime?,
    @SerializedName("dropoff")
    val dropoff: DestinationLocationModel?,
    @SerializedName("fuel")
    val fuel: Fuel?,
    @SerializedName("products")
    val products: List<Product>?,
    @SerializedName("insurance")
    val insurance: Insurance?,
    @SerializedName("price")
    val price: String?,
    @SerializedName("totalAmount")
    val totalAmount: String?,
    @SerializedName("paymentTypes")
    val paymentTypes: List<PaymentType>?,
    @SerializedName("voucherInfo")
    val voucherInfo: VoucherInfo?
) : Parcelable {

    // Nullable values are preceded by a marker int: 0 for null, 1 for a present value.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (car == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            car.writeToParcel(parcel, flags)
        }
        // LocalDateTime goes through Java serialization with no marker int, because
        // writeSerializable and readSerializable already carry null themselves.
        parcel.writeSerializable(pickupDay)
        if (pickup == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            pickup.writeToParcel(parcel, flags)
        }
        parcel.writeSerializable(dropoffDay)
        if (dropoff == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            dropoff.writeToParcel(parcel, flags)
        }
        if (fuel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            fuel.writeToParcel(parcel, flags)
        }
        if (products == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Lists write the marker, then the size, then each element, so null and empty stay
            // distinct: null gives 0, an empty list gives 1 then 0, and two products give 1, 2,
            // then both products.
            parcel.writeInt(products.size)
            for (product in products) {
                product.writeToParcel(parcel, flags)
            }
        }
        if (insurance == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            insurance.writeToParcel(parcel, flags)
        }
        // Strings need no marker, since writeString records null and readString returns it as
        // null.
        parcel.writeString(price)
        parcel.writeString(totalAmount)
        if (paymentTypes == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(paymentTypes.size)
            for (type in paymentTypes) {
                // Enums travel as constant names; the reader maps each back with
                // PaymentType.valueOf, which throws IllegalArgumentException for a name with no
                // matching constant.
                parcel.writeString(type.name)
            }
        }
        if (voucherInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            voucherInfo.writeToParcel(parcel, flags)
        }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds a Parcelable's creator through a static field named CREATOR, which naming the
     * companion object CREATOR provides.
     */
    companion object CREATOR : Parcelable.Creator<ContactInformationResponse> {
        override fun createFromParcel(parcel: Parcel): ContactInformationResponse {
            val car = if (parcel.readInt() == 0) null else SummaryCar.CREATOR.createFromParcel(parcel)
            // The nullable cast accepts the null that readSerializable returns when null was
            // written.
            val pickupDay = parcel.readSerializable() as LocalDateTime?
            val pickup = if (parcel.readInt() == 0) null else DestinationLocationModel.CREATOR.createFromParcel(parcel)
            val dropoffDay = parcel.readSerializable() as LocalDateTime?
            val dropoff = if (parcel.readInt() == 0) null else DestinationLocationModel.CREATOR.createFromParcel(parcel)
            val fuel = if (parcel.readInt() == 0) null else Fuel.CREATOR.createFromParcel(parcel)
            val products: ArrayList<Product>?
            if (parcel.readInt() == 0) {
                products = null
            } else {
                // This size decides how many Product records are consumed, so it must equal the
                // count writeToParcel wrote, or every later field reads the wrong bytes.
                val size = parcel.readInt()
                products = ArrayList(size)
                repeat(size) {
                    products.add(Product.CREATOR.createFromParcel(parcel))
                }
            }
            val insurance = if (parcel.readInt() == 0) null else Insurance.CREATOR.createFromParcel(parcel)
            val price = parcel.readString()
            val totalAmount = parcel.readString()
            val paymentTypes: ArrayList<PaymentType>?
            if (parcel.readInt() == 0) {
                paymentTypes = null
            } else {
                val size = parcel.readInt()
                paymentTypes = ArrayList(size)
                repeat(size) {
                    // The !! holds for parcels from writeToParcel, which writes a non-null name
                    // for each entry.
                    paymentTypes.add(PaymentType.valueOf(parcel.readString()!!))
                }
            }
            // Same marker test as the other fields, written as != 0: a nonzero int means a
            // VoucherInfo follows.
            val voucherInfo = if (parcel.readInt() != 0) VoucherInfo.CREATOR.createFromParcel(parcel) else null
            return ContactInformationResponse(
                car, pickupDay, pickup, dropoffDay, dropoff, fuel, products, insurance, price, totalAmount,
                paymentTypes, voucherInfo
            )
        }

        /**
         * Returns an array of the requested size with every slot null, as Parcelable.Creator
         * expects.
         */
        override fun newArray(size: Int): Array<ContactInformationResponse?> {
            return arrayOfNulls(size)
        }
    }
}
