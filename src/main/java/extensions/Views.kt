package extensions

import android.content.Context
import android.os.SystemClock
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.INVISIBLE
}

fun View.remove() {
    visibility = View.GONE
}

/** The text typed into the field. */
fun TextInputLayout.getText(): String = editText?.text?.toString().orEmpty()

fun Fragment.hideKeyboard() {
    val view = view ?: return
    requireContext().getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, 0)
}

/** Takes the focus from the field that has it. */
fun Fragment.clearFocus() {
    view?.findFocus()?.clearFocus()
}

fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/** Runs [action] after [delayMs] unless the view is gone by then. */
fun Fragment.runDelayed(delayMs: Long, action: () -> Unit) {
    viewLifecycleOwner.lifecycleScope.launch {
        delay(delayMs)
        action()
    }
}

/** A line of [drawable] between the rows, inset by [horizontalAddonStart] and [horizontalAddonEnd]. */
fun RecyclerView.addDivider(drawable: Drawable?, horizontalAddonStart: Int, horizontalAddonEnd: Int) {
    drawable ?: return
    addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
        setDrawable(InsetDrawable(drawable, horizontalAddonStart, 0, horizontalAddonEnd, 0))
    })
}

// Ignores clicks on the same view that follow the previous one within 400 ms
inline fun View.setSafeOnClickListener(crossinline action: (View) -> Unit) {
    // Each call gets its own map, so timing is kept per listener, and keying by view id keeps it
    // per view.
    val lastClickTimes = LinkedHashMap<Int, Long>()
    setOnClickListener { view ->
        val uptimeMillis = SystemClock.uptimeMillis()
        if (uptimeMillis - lastClickTimes.getOrDefault(view.id, 0L) > 400L) {
            action(view)
        }
        // Recorded even for ignored clicks, so taps at 0, 300 and 600 ms fire only the first: the
        // gap is measured from the previous tap, not the previous action.
        lastClickTimes[view.id] = uptimeMillis
    }
}
