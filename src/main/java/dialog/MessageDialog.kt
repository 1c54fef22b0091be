/*
 * Shows a Material alert dialog built from a title, message and one button set through the setters
 * before the dialog is shown; onCreateDialog reads those fields when it builds the dialog.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** A message with a title and one button, whose click runs the given action and closes the dialog. */
class MessageDialog : DialogFragment() {

    private var title: String? = null
    private var message: String? = null
    @StringRes
    private var buttonText: Int = android.R.string.ok
    private var onButtonClick: () -> Unit = {}

    fun setTitle(title: String) {
        this.title = title
    }

    fun setMessage(message: String) {
        this.message = message
    }

    /**
     * Without this call the button reads the platform's OK and its action does nothing, so a click
     * only closes the dialog.
     */
    fun setPositiveButton(@StringRes text: Int, action: () -> Unit) {
        buttonText = text
        onButtonClick = action
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext()).setTitle(title).setMessage(message)
            .setPositiveButton(buttonText) { _, _ -> onButtonClick() }.create()
}
