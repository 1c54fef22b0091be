package com.tornevio.presentation.components.trips.payment

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.tornevio.presentation.common.action.dialog.ActionDialog
import com.tornevio.presentation.common.action.dialog.ActionDialogParams

/**
 * The trip screens' confirmations, shown as an [ActionDialog] (title, text and button; it has no
 * place for an icon or a theme). Its confirm button runs the given action.
 */
object PaymentDialogFactory {

    fun create(
        @StringRes title: Int,
        @StringRes text: Int,
        @StringRes buttonText: Int,
        @DrawableRes icon: Int,
        isWarningTheme: Boolean,
        primaryAction: () -> Unit
    ) = Confirmation(ActionDialogParams(title, text, buttonText), primaryAction)

    fun newInstance(
        @StringRes title: Int,
        @StringRes text: Int,
        @StringRes confirmButtonTitle: Int,
        @DrawableRes imageResId: Int,
        centerText: Boolean,
        confirmationAction: () -> Unit
    ) = Confirmation(ActionDialogParams(title, text, confirmButtonTitle), confirmationAction)

    class Confirmation(private val params: ActionDialogParams, private val action: () -> Unit) {

        /** Shows the dialog in [fragmentManager], which hears its answer while the dialog lives. */
        fun show(fragmentManager: FragmentManager) {
            val dialog = ActionDialog().apply { arguments = bundleOf("params" to params) }
            fragmentManager.setFragmentResultListener("ACTION_DIALOG_REQUEST_KEY", dialog) { _, result ->
                if (result.getBoolean(ActionDialog.ACTION_DIALOG_RESULT_KEY)) action()
            }
            dialog.show(fragmentManager, null)
        }
    }
}
