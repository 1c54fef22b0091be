/*
 * Shows a non-cancelable confirmation dialog for deleting the account, built from an inflated
 * layout inside a Material alert dialog at 90% of screen width. Yes sends a result under
 * DELETE_KEY with DELETE_EXTRA_KEY set to true, and Cancel dismisses the dialog. Each button drops
 * repeat taps.
 */
package com.tornevio.presentation.components.account.my.details.dialog

import android.os.Bundle
import android.os.SystemClock
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import base.InfoDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.tornevio.R
import com.tornevio.databinding.DialogMyDetailsDeleteBinding
import extensions.setResult

class MyDetailsDeleteDialogFragment : InfoDialog() {

    private val binding by lazy {
        DialogMyDetailsDeleteBinding.inflate(layoutInflater).apply {
            title.setText(R.string.Popup_DeleteAccountTitle)
            description.setText(R.string.Popup_DeleteAccountBody)
            buttonPositive.run {
                setText(R.string.yes)
                // Ignores clicks on the same view that come within 400 ms of the previous one
                val lastClickTimes = LinkedHashMap<Int, Long>()
                setOnClickListener { view ->
                    val uptimeMillis = SystemClock.uptimeMillis()
                    if (uptimeMillis - lastClickTimes.getOrDefault(view.id, 0L) > 400L) {
                        setResult("DELETE_KEY", bundleOf("DELETE_EXTRA_KEY" to true))
                    }
                    // The time is stored even for ignored taps, so taps at 1000, 1300 and 1600 ms
                    // fire only the first, because each gap is 300 ms.
                    lastClickTimes[view.id] = uptimeMillis
                }
            }
            buttonNegative.run {
                setText(R.string.cancel)
                // A separate map, so Yes and Cancel are throttled independently.
                val lastClickTimes = LinkedHashMap<Int, Long>()
                setOnClickListener { view ->
                    val uptimeMillis = SystemClock.uptimeMillis()
                    if (uptimeMillis - lastClickTimes.getOrDefault(view.id, 0L) > 400L) {
                        dismiss()
                    }
                    lastClickTimes[view.id] = uptimeMillis
                }
            }
        }
    }

    /**
     * Lazy so resources are read only when the dialog is built; a screen 1080 px wide gives 972
     * px.
     */
    private val dialogWidth by lazy { (resources.displayMetrics.widthPixels * 0.9).toInt() }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return MaterialAlertDialogBuilder(requireContext())
            .setView(binding.root)
            .create()
            .apply {
                // Back presses and taps outside do nothing, so in this code only Cancel closes the
                // dialog.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                window?.run {
                    setBackgroundDrawableResource(R.drawable.bg_cancel_form)
                    setLayout(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
                }
            }
    }

    companion object
}
