package extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.graphics.drawable.toDrawable
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController

/** The drawable [id] in this context's theme. */
fun Context.drawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(this, id)

/** The view [id] in this fragment's view, or null while it has none. */
fun <T : View> Fragment.findView(@IdRes id: Int): T? = view?.findViewById(id)

/** The drawable [id] drawn at [width] x [height] pixels. */
fun Context.getCustomSizeDrawable(@DrawableRes id: Int, width: Int, height: Int): Drawable? =
    drawable(id)?.toBitmap(width, height)?.toDrawable(resources)

/** Titles a tab's own toolbar with its destination's label. */
fun Toolbar.setupToolbar() {
    title = findNavController().currentDestination?.label
}
