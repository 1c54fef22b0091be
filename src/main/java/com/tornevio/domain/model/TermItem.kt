package com.tornevio.domain.model

import com.google.gson.annotations.SerializedName

/** A legal page: its title and where it is read. */
data class TermItem(
    @SerializedName("title") val title: String,
    @SerializedName("url") val url: String
)
