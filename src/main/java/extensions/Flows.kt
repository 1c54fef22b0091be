package extensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** Collects [flow] in this scope, calling [action] for every value. */
fun <T> CoroutineScope.collectIn(flow: Flow<T>, action: suspend (T) -> Unit): Job =
    launch { flow.collect { action(it) } }
