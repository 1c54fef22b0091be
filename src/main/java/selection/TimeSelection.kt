package selection

import java.time.LocalDateTime

/** The time a step of the booking starts from: the earliest pick-up, null when there is none. */
class TimeSelection(val time: LocalDateTime?)
