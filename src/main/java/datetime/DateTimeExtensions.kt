package datetime

import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

/** Epoch milliseconds as a date-time in the system zone. */
fun Long.toZoned(): ZonedDateTime = Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault())
