package calendar

import java.time.LocalDate

/** The offer types to be had on each day. */
class CalendarOffers(val offerTypes: Map<LocalDate, List<String>>)
