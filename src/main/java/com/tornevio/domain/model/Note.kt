/*
 * Holds a note's header and text from JSON and writes both nullable strings to an Android Parcel
 * in the order createFromParcel reads them back.
 */
package com.tornevio.domain.model

import com.google.gson.annotations.SerializedName

data class Note(

    @SerializedName("header")
    val header: String?,

    @SerializedName("text")
    val text: String?
) : android.os.Parcelable {

    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeString(header)
        parcel.writeString(text)
    }

    override fun describeContents() = 0

    companion object CREATOR : android.os.Parcelable.Creator<Note> {
        /**
         * The header is read before the text to match the order used by writeToParcel.
         */
        override fun createFromParcel(parcel: android.os.Parcel) = Note(
            parcel.readString(),
            parcel.readString()
        )
        override fun newArray(size: Int) = arrayOfNulls<Note>(size)
    }
}
