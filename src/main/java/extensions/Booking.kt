package extensions

import android.view.View
import androidx.annotation.StringRes
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date

/** Collects [flow] in this scope; a new value cancels the [action] still running for the one before. */
fun <T> CoroutineScope.collectLatestIn(flow: Flow<T>, action: suspend (T) -> Unit): Job =
    launch { flow.collectLatest { action(it) } }

fun View.enable() {
    isEnabled = true
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/** The string [id] in the activity's language. */
fun FragmentActivity.localizedString(@StringRes id: Int): String = getString(id)

/** This time in the system zone, as a [Date]. */
fun LocalDateTime.toDate(): Date = Date.from(atZone(ZoneId.systemDefault()).toInstant())

fun NestedScrollView.scrollToBottom() = post { fullScroll(View.FOCUS_DOWN) }

fun View.setEnabledState(enabled: Boolean) {
    isEnabled = enabled
}
