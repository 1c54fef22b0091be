package extensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

/** Collects [flow] in this scope, calling [action] for every value. */
fun <T> CoroutineScope.collectIn(flow: Flow<T>, action: suspend (T) -> Unit): Job =
    launch { flow.collect { action(it) } }

/** A screen's state: [data] once it has loaded, null until then. */
data class ScreenState<T>(val data: T? = null)

/** Collects [flow]'s loaded data in this scope, calling [action] for each. */
fun <T> CoroutineScope.collectStateFlow(flow: StateFlow<ScreenState<T>>, action: suspend (T) -> Unit): Job =
    collectIn(flow.mapNotNull { it.data }, action)
