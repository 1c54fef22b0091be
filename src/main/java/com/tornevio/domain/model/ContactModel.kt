package com.tornevio.domain.model

import com.google.gson.annotations.SerializedName

/** A way to reach the service: [type] is a ContactType's type, [value] the number, address or link. */
data class ContactModel(
    @SerializedName("title") val title: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("value") val value: String?
)
