package shared

import extensions.dateUtc
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

/** Dates of birth as the profile shows them: dd.MM.yyyy. */
object DateFormatter {
    private val pattern = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    fun format(date: LocalDate): String = date.format(pattern)

    /** The UTC epoch milliseconds of [text]'s day, or null when it is no such date. */
    fun parse(text: String): Long? = try {
        LocalDate.parse(text, pattern).atStartOfDay().dateUtc()
    } catch (e: DateTimeParseException) {
        null
    }
}
