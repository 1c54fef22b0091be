package state

import holder.ValueHolder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** A state flow whose value may be null: collectors get each value wrapped in a [ValueHolder]. */
class NullableStateFlow<T> private constructor(private val state: MutableStateFlow<ValueHolder<T>>) :
    StateFlow<ValueHolder<T>> by state {

    constructor() : this(MutableStateFlow(ValueHolder(null)))

    fun update(value: T?) {
        state.value = ValueHolder(value)
    }
}
