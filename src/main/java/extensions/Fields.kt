package extensions

import android.view.View
import com.google.android.material.textfield.TextInputLayout

fun TextInputLayout.setText(text: String?) {
    editText?.setText(text)
}

/** An end icon that clears the typed text. */
fun TextInputLayout.setupClearButton() {
    endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
}

/** Shows a reset button only while there is text to reset. */
fun View.setResetVisibility(text: String?) = setVisible(!text.isNullOrBlank())
