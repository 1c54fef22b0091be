package calendar

import java.time.LocalDate

/** Days from [start] to [end]; an offer's range also names the offer and its drop-off station. */
data class CalendarRange(
    var start: LocalDate? = null,
    val end: LocalDate? = null,
    val offerId: Long? = null,
    val toThingId: Long? = null
) {
    fun contains(date: LocalDate): Boolean =
        start != null && !date.isBefore(start) && (end == null || !date.isAfter(end))
}
