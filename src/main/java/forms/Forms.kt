package forms

import android.util.Patterns
import androidx.core.widget.doAfterTextChanged
import com.google.android.material.textfield.TextInputLayout
import extensions.getText

const val MIN_PASSWORD_LENGTH = 8

/** Shows [error] on [layout] unless it holds an email address; true when it does. */
fun validateEmail(layout: TextInputLayout, error: String): Boolean =
    validate(layout, error, Patterns.EMAIL_ADDRESS.matcher(layout.getText()).matches())

/** Shows [error] on [layout] unless it holds a password of at least eight characters; true when it does. */
fun validatePassword(layout: TextInputLayout, error: String): Boolean =
    validate(layout, error, layout.getText().length >= MIN_PASSWORD_LENGTH)

private fun validate(layout: TextInputLayout, error: String, valid: Boolean): Boolean {
    layout.error = if (valid) null else error
    return valid
}

/** The field's error goes as soon as the user types. */
fun TextInputLayout.clearErrorOnInput() {
    editText?.doAfterTextChanged { error = null }
}
