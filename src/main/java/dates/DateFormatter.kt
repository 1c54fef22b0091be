package dates

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** A date and time as the trip screens show it, e.g. "24.05.2031 10:00". */
class DateFormatter {
    fun format(dateTime: LocalDateTime): String = dateTime.format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))
}
