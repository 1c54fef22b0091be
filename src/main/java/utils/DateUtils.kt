package utils

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Days as the app keeps them: epoch millis at the day's start in the device's zone. */
object DateUtils {
    fun fromMillis(millis: Long?): LocalDate? = millis?.let { Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()).toLocalDate() }

    fun toMillis(date: LocalDate?): Long? = date?.atStartOfDay(ZoneId.systemDefault())?.toInstant()?.toEpochMilli()

    fun formatDateTime(dateTime: LocalDateTime): String = dateTime.format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))
}
