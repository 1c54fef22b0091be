/*
 * Builds a spannable from the full string and bolds the first occurrence of the part string in it;
 * if the part is absent, the full text shows unstyled.
 */
package textviews

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.annotation.StringRes

/** Shows the text [fullRes] with its part [partRes] in bold. */
fun TextView.bindLinkedText(@StringRes partRes: Int, @StringRes fullRes: Int) {
    val full = context.getString(fullRes)
    val part = context.getString(partRes)
    val start = full.indexOf(part)
    text = SpannableString(full).apply {
        if (start >= 0) setSpan(StyleSpan(Typeface.BOLD), start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
