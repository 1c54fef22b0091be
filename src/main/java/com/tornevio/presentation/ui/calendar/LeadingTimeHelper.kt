package com.tornevio.presentation.ui.calendar

import com.tornevio.domain.model.DestinationLocationModel
import java.time.LocalDate
import java.time.LocalTime

/**
 * The earliest time of a day at a station: its opening (hours are "08:00-20:00" per weekday, Monday first,
 * blank when closed) or, for a pick-up today, now plus its leading time. Null when it cannot be booked.
 */
class LeadingTimeHelper {
    fun findLeadingTime(date: LocalDate, station: DestinationLocationModel?, isPickup: Boolean): LocalTime? {
        val hours = station?.hours?.getOrNull(date.dayOfWeek.value - 1)?.split("-")?.takeIf { it.size == 2 } ?: return null
        val (open, close) = hours.map { LocalTime.parse(it.trim()) }
        val earliest = if (isPickup && date == LocalDate.now()) maxOf(open, station.todayLeadingTime) else open
        return earliest.takeIf { it.isBefore(close) }
    }
}
