/*
 * Holds a response with a flat list of notification models and a map of model lists keyed by
 * string, and converts both to and from an Android Parcel. Each nullable field is written as a
 * presence flag (0 for null, 1 for present), then a count, then its elements. The creator reads
 * that same sequence in the same order, so any change to the writer must be matched in the reader.
 */
package com.tornevio.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NotificationsResponse(
    @SerializedName("offersUnique")
    val offersUnique: List<NotificationModel>?,
    @SerializedName("offerlistGroupedbyName")
    val groupedOffersByName: Map<String, List<NotificationModel>>?
): Parcelable {
    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flag keeps null apart from an empty list: an empty list is written as 1 followed by
        // size 0.
        if (offersUnique == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(offersUnique.size)
            for (notificationModel in offersUnique) {
                notificationModel.writeToParcel(parcel, flags)
            }
        }
        if (groupedOffersByName == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(groupedOffersByName.size)
            // Each entry is written as key, list size, then its models. For example, {"a": [m1,
            // m2]} is written as 1, 1, "a", 2, m1, m2.
            for (entry in groupedOffersByName) {
                parcel.writeString(entry.key)
                parcel.writeInt(entry.value.size)
                for (notificationModel in entry.value) {
                    notificationModel.writeToParcel(parcel, flags)
                }
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<NotificationsResponse> {
        override fun createFromParcel(parcel: Parcel): NotificationsResponse {
            val parcelable = parcel.readInt()
            val offersUniqueList: List<NotificationModel>?
            if (parcelable == 0) {
                offersUniqueList = null
            } else {
                val size = parcel.readInt()
                offersUniqueList = mutableListOf<NotificationModel>().apply {
                    for (i in 0 until size) {
                        add(NotificationModel.CREATOR.createFromParcel(parcel))
                    }
                }
            }

            val groupedOffersByNameParcelable = parcel.readInt()
            // Keys are stored as read from the parcel, which may be null
            val groupedOffersByNameMap: MutableMap<String?, List<NotificationModel>>?
            if (groupedOffersByNameParcelable == 0) {
                groupedOffersByNameMap = null
            } else {
                val size = parcel.readInt()
                // LinkedHashMap keeps entries in the order they were read, which matches the order
                // the writer iterated them.
                groupedOffersByNameMap = LinkedHashMap(size)
                for (i in 0 until size) {
                    val key = parcel.readString()
                    val listSize = parcel.readInt()
                    val notificationList = mutableListOf<NotificationModel>()
                    for (j in 0 until listSize) {
                        notificationList.add(NotificationModel.CREATOR.createFromParcel(parcel))
                    }
                    groupedOffersByNameMap[key] = notificationList
                }
            }

            // The map was built with nullable keys, so it is cast to the declared non-null key
            // type without a runtime check.
            @Suppress("UNCHECKED_CAST")
            return NotificationsResponse(
                offersUniqueList,
                groupedOffersByNameMap as Map<String, List<NotificationModel>>?
            )
        }

        override fun newArray(size: Int): Array<NotificationsResponse?> {
            // Returns an array of the requested size holding only nulls.
            return arrayOfNulls(size)
        }

    }
}
