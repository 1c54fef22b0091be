/*
 * Short wrappers around Android view, layout and resource calls; each stands alone, with no shared
 * state and no call order.
 */
package extensions

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

val View.layoutInflater: LayoutInflater get() = LayoutInflater.from(context)

fun Context.from(): LayoutInflater = LayoutInflater.from(this)

/** Shows the view, or takes it out of the layout. */
fun View.setVisible(visible: Boolean) {
    // GONE, unlike INVISIBLE, frees the view's space so the layout closes up around it.
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.disable() {
    isEnabled = false
}

/** Runs [action] on each click. */
class ActionClickListener(private val action: () -> Unit) : View.OnClickListener {
    override fun onClick(view: View) = action()
}

fun View.setClickListener(action: () -> Unit) = setOnClickListener(ActionClickListener(action))

/** A divider between the list's rows. */
fun RecyclerView.addDecorations() = addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

/**
 * Scales by the display density, e.g. 8 dp on a screen of density 2.0 gives 16 px.
 */
fun dpToPx(resources: Resources, dp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)

fun isNull(value: Any?): Boolean = value == null

fun isNotNull(value: Any?): Boolean = value != null
