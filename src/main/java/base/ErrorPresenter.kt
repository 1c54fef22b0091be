package base

import android.content.Context

/** Shows an error message in a dialog with an OK button. */
class ErrorPresenter(private val context: Context) {

    fun showError(message: String) {
        DialogHelper(context).showDialog(message) { setPositiveButton(context.getString(android.R.string.ok)) }
    }
}
