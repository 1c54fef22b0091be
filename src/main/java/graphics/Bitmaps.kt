/*
 * Draws a drawable resource onto a new ARGB_8888 bitmap that is exactly the drawable's intrinsic
 * size.
 */
package graphics

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** The drawable [id] drawn at its own size. */
fun bitmapFromDrawable(@DrawableRes id: Int, context: Context): Bitmap {
    // The `!!` throws when the resource id gives no drawable.
    val drawable = ContextCompat.getDrawable(context, id)!!
    // A drawable with no intrinsic size, such as a plain color that reports -1, makes createBitmap
    // throw.
    val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
    // The bounds must cover the whole bitmap, or the drawable paints at its old bounds.
    drawable.setBounds(0, 0, bitmap.width, bitmap.height)
    drawable.draw(Canvas(bitmap))
    return bitmap
}
