package com.salesforce.android.smi.network.internal.dto.response.businesshours

import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * requestTimestamp falls back to construction time when absent. Matching includes both window
 * ends, and inactive info never matches.
 */
@JsonClass(generateAdapter = true)
internal data class BusinessHoursInfo(val name: String, val isActive: Boolean, val businessHours: List<BusinessHours>, val requestTimestamp: Long = Date().time) {
    /**
     * Returns true if [time] (now by default) is within any of the available business hours and BusinessHoursInfo.isActive is also true
     */
    fun isWithinBusinessHours(time: Long = Date().time): Boolean =
        if (isActive) businessHours.any { time in it.startTime..it.endTime } else false
}
