package presenters

import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import extensions.showToast

/** A pop-up's loading indicator (a dialog that cannot be closed) and its messages (toasts), over [activity]. */
class PopUpPresenter(private val activity: FragmentActivity) {

    private var progress: AlertDialog? = null

    fun showLoading(loading: Boolean) {
        progress?.dismiss()
        progress = if (loading) MaterialAlertDialogBuilder(activity).setView(ProgressBar(activity)).setCancelable(false).show() else null
    }

    fun showMessage(message: String) = activity.showToast(message)
}
