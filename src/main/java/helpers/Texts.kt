package helpers

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.google.android.material.textfield.TextInputLayout
import extensions.getText

/** Shows the text of [fullStringRes] with the words of [linkStringRes] in it clickable. */
fun TextView.linkText(@StringRes fullStringRes: Int, @StringRes linkStringRes: Int, onClick: () -> Unit) {
    text = SpannableString(context.getString(fullStringRes)).apply { link(context.getString(linkStringRes), onClick) }
    movementMethod = LinkMovementMethod.getInstance()
}

/** Shows [fullText] with the words of [firstLinkRes] and [secondLinkRes] in it clickable. */
fun TextView.linkTexts(
    fullText: String,
    @StringRes firstLinkRes: Int,
    @StringRes secondLinkRes: Int,
    onFirstClick: () -> Unit,
    onSecondClick: () -> Unit
) {
    text = SpannableString(fullText).apply {
        link(context.getString(firstLinkRes), onFirstClick)
        link(context.getString(secondLinkRes), onSecondClick)
    }
    movementMethod = LinkMovementMethod.getInstance()
}

private fun SpannableString.link(part: String, onClick: () -> Unit) {
    val start = indexOf(part)
    if (start < 0) return
    setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) = onClick()
    }, start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

fun TextInputLayout.clearError() {
    error = null
}

fun TextInputLayout.showError(message: String) {
    error = message
}

/** True when the field is empty, which then shows [error]. */
fun TextInputLayout.isEmpty(error: String): Boolean = getText().isBlank().also { this.error = if (it) error else null }
