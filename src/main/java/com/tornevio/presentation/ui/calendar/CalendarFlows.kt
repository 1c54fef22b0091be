package com.tornevio.presentation.ui.calendar

import calendar.CalendarRange
import com.tornevio.presentation.ui.destination.DestinationModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/** The dates chosen on the calendar, now and on each change. */
class DestinationFlow private constructor(private val state: MutableStateFlow<DestinationModel>) :
    StateFlow<DestinationModel> by state {

    constructor(initial: DestinationModel) : this(MutableStateFlow(initial))

    fun emit(model: DestinationModel) {
        state.value = model
    }
}

/** The range chosen on the calendar, the latest one for each new collector. */
class CalendarRangeFlow private constructor(private val shared: MutableSharedFlow<CalendarRange>) :
    SharedFlow<CalendarRange> by shared {

    constructor() : this(MutableSharedFlow(replay = 1))

    fun emit(range: CalendarRange) {
        shared.tryEmit(range)
    }
}
