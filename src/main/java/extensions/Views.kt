package extensions

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.SystemClock
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.koin.core.context.GlobalContext
import java.io.IOException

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

/** [html] as styled text, its links kept. */
fun parseHtml(html: String): CharSequence = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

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

fun String?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

/**
 * [spacing] after every item but the last (below it when [vertical], else to its end), and the
 * given [start], [top] and [end] around every item.
 */
fun RecyclerView.addSpacing(vertical: Boolean, spacing: Int, start: Int?, top: Int?, end: Int?) {
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val gap = if (parent.getChildAdapterPosition(view) < (parent.adapter?.itemCount ?: 0) - 1) spacing else 0
            outRect.set(start ?: 0, top ?: 0, (end ?: 0) + if (vertical) 0 else gap, if (vertical) gap else 0)
        }
    })
}

/** Shows the picture at [url], fetched by the app's HTTP client without the session's token. */
fun ImageView.loadImage(url: String?) {
    val address = url?.let(HttpUrl::parse) ?: return
    val client = GlobalContext.get().get<OkHttpClient>().newBuilder().apply { interceptors().clear() }.build()
    client.newCall(Request.Builder().url(address).build()).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) = Logger.log("Image $url: ${e.localizedMessage}")

        override fun onResponse(call: Call, response: Response) {
            val bitmap = response.body()?.byteStream()?.use(BitmapFactory::decodeStream) ?: return
            post { setImageBitmap(bitmap) }
        }
    })
}

fun View.hideKeyboard() {
    context.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(windowToken, 0)
}

/** Lets the user change the field, or shows it read-only. */
fun TextInputLayout.setEditable(enabled: Boolean) {
    isEnabled = enabled
}
