package extensions

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonParser
import retrofit2.HttpException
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

/** The string [id] in the activity's language. */
fun FragmentActivity.localizedString(@StringRes id: Int): String = getString(id)

/** This time in the system zone, as a [Date]. */
fun LocalDateTime.toDate(): Date = Date.from(atZone(ZoneId.systemDefault()).toInstant())

fun NestedScrollView.scrollToBottom() = post { fullScroll(View.FOCUS_DOWN) }

fun View.setEnabledState(enabled: Boolean) {
    isEnabled = enabled
}

/** The message of the server's error answer, else this failure's own. */
fun Throwable.serverMessage(): String = runCatching {
    JsonParser.parseString((this as HttpException).response()!!.errorBody()!!.string()).asJsonObject.get("message").asString
}.getOrNull() ?: localizedMessage.orEmpty()

fun Context.showToast(message: String, duration: Int) {
    Toast.makeText(this, message, duration).show()
}

fun Context.showErrorToast(message: String) = showToast(message, Toast.LENGTH_LONG)

val Boolean?.isTrue: Boolean get() = this == true

/** Runs [action] when the keyboard's done key is pressed in this field, the keyboard closed first if asked. */
fun EditText.setOnEditorDoneListener(shouldHideKeyboard: Boolean, action: () -> Unit) {
    setOnEditorActionListener { view, actionId, _ ->
        (actionId == EditorInfo.IME_ACTION_DONE).also { done ->
            if (done && shouldHideKeyboard) context.getSystemService(android.view.inputmethod.InputMethodManager::class.java)
                ?.hideSoftInputFromWindow(view.windowToken, 0)
            if (done) action()
        }
    }
}

/** The text typed into the field, null without one. */
fun TextInputLayout.getTextAfterChange(): String? = editText?.text?.toString()

/** Collects [flow] while the lifecycle is at least started. */
fun <T> LifecycleCoroutineScope.consumeWithStoppedLifecycle(flow: Flow<T>, action: suspend (T) -> Unit): Job =
    launchWhenStarted { flow.collect { action(it) } }
