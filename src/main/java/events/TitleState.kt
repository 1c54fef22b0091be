package events

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** A title that collectors get now and on every change. */
class TitleState private constructor(private val state: MutableStateFlow<String>) : Flow<String> by state {

    constructor(title: String) : this(MutableStateFlow(title))

    fun set(title: String) {
        state.value = title
    }
}
