package com.tornevio.domain.model

import com.google.gson.annotations.SerializedName

/** What the trip cost: its price and the total paid. */
data class PaymentModel(
    @SerializedName("firstSummaryValue") val firstSummaryValue: String?,
    @SerializedName("secondSummaryValue") val secondSummaryValue: String?
)
