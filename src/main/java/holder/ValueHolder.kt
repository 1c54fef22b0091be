package holder

/** A value that may be absent, so a state flow can hold "nothing yet". */
class ValueHolder<T>(val value: T?) {
    fun get(): T? = value
}
