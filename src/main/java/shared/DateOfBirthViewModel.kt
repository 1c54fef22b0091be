package shared

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapNotNull

/** The date of birth the form was opened with, as the date picker's epoch milliseconds (nothing if it is no date). */
class DateOfBirthViewModel(private val dob: String?) {
    fun selectedDate(): Flow<Long> = flowOf(dob).mapNotNull { it?.let(DateFormatter::parse) }
}
