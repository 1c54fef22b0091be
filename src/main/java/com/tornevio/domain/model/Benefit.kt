/*
 * Parcelable, Gson-mapped benefits record holding a code, share texts for several channels and an
 * optional use count, with every field nullable and defaulted to null.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Benefit(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("surname")
    val surname: String? = null,
    @SerializedName("benefitsCode")
    val benefitsCode: String? = null,
    @SerializedName("facebookShareText")
    val facebookShareText: String? = null,
    @SerializedName("twitterShareText")
    val twitterShareText: String? = null,
    @SerializedName("mailShareText")
    val mailShareText: String? = null,
    @SerializedName("amountOfUses")
    val amountOfUses: Int? = null
) : Parcelable {

    /**
     * Strings go in directly since writeString accepts null; only amountOfUses needs an explicit
     * presence flag.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(surname)
        dest.writeString(benefitsCode)
        dest.writeString(facebookShareText)
        dest.writeString(twitterShareText)
        dest.writeString(mailShareText)
        // The flag keeps zero distinct from null: 0 is written as 1 then 0 and read back as 0,
        // while null is written as a lone 0.
        if (amountOfUses == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(amountOfUses)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Benefit> {
        override fun createFromParcel(parcel: Parcel): Benefit {
            // Reads must follow the write order exactly, or later fields shift onto the wrong
            // properties.
            return Benefit(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Benefit?> {
            return arrayOfNulls(size)
        }
    }
}
