package extensions

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset

/** These epoch milliseconds as a UTC date and time, as the date picker gives them. */
fun Long.dateLocal(): LocalDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(this), ZoneOffset.UTC)

/** This date and time, taken as UTC, in epoch milliseconds, as the date picker takes them. */
fun LocalDateTime.dateUtc(): Long = toInstant(ZoneOffset.UTC).toEpochMilli()
