package base

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Shows a message in an alert dialog, with the buttons that the [Builder] block names. */
class DialogHelper(private val context: Context) {

    fun showDialog(message: String, block: Builder.() -> Unit) {
        val buttons = Builder().apply(block)
        MaterialAlertDialogBuilder(context).setMessage(message).apply {
            buttons.positiveText?.let { setPositiveButton(it) { _, _ -> buttons.positiveClick() } }
            buttons.negativeText?.let { setNegativeButton(it) { _, _ -> buttons.negativeClick() } }
        }.show()
    }

    /** A button is shown only once its text is set; a click on it also closes the dialog. */
    class Builder {
        internal var positiveText: String? = null
        internal var negativeText: String? = null
        internal var positiveClick: () -> Unit = {}
        internal var negativeClick: () -> Unit = {}

        fun setPositiveButton(text: String) {
            positiveText = text
        }

        fun setNegativeButton(text: String) {
            negativeText = text
        }

        fun onPositiveButtonClick(action: () -> Unit) {
            positiveClick = action
        }

        fun onNegativeButtonClick(action: () -> Unit) {
            negativeClick = action
        }
    }
}
