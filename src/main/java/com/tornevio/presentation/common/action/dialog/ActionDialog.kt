/*
 * Shows a non-cancelable confirmation dialog filled from navigation arguments and reports the
 * user's choice as a fragment result. Views are bound in onStart, and each button's debounced
 * listener calls sendResult, which dismisses the dialog and publishes true for confirm or false
 * for close.
 */
package com.tornevio.presentation.common.action.dialog

import android.os.Bundle
import android.os.SystemClock

import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.navArgs

import base.InfoDialog

import by.kirich1409.viewbindingdelegate.viewBinding

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.tornevio.R
import com.tornevio.databinding.DialogActionBinding

class ActionDialog : InfoDialog() {

    private val args by navArgs<ActionDialogArgs>()
    private val binding by viewBinding(DialogActionBinding::bind, R.id.container_action_dialog)

    /**
     * Back presses and outside touches are disabled, so the dialog is left through its close or
     * confirm button.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog =
        MaterialAlertDialogBuilder(requireContext()).also {
            it.setView(R.layout.dialog_action)
        }.create().apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            window?.setBackgroundDrawableResource(R.drawable.bg_cancel_form)
        }

    /**
     * The layout given to setView is only inflated when the dialog is first shown, which
     * super.onStart triggers, so binding must come after it.
     */
    override fun onStart() {
        super.onStart()
        bindContent()
    }

    private fun bindContent() {

        val params = args.params

        binding.apply {
            // Clicks closer than CLICK_DEBOUNCE_MILLIS to the previous click on the same view are ignored
            val closeClickTimes = LinkedHashMap<Int, Long>()
            containerActionDialogClose.setOnClickListener { view ->
                val uptimeMillis = SystemClock.uptimeMillis()
                if (uptimeMillis - closeClickTimes.getOrDefault(view.id, 0L) > CLICK_DEBOUNCE_MILLIS) {
                    sendResult()
                }
                // Stored even for ignored clicks, so clicks at 1000, 1300 and 1600 ms each fall
                // within 400 ms of the previous one and only the first sends a result.
                closeClickTimes[view.id] = uptimeMillis
            }
            val confirmClickTimes = LinkedHashMap<Int, Long>()
            containerActionDialogConfirm.setOnClickListener { view ->
                val uptimeMillis = SystemClock.uptimeMillis()
                if (uptimeMillis - confirmClickTimes.getOrDefault(view.id, 0L) > CLICK_DEBOUNCE_MILLIS) {
                    sendResult(true)
                }
                confirmClickTimes[view.id] = uptimeMillis
            }

            textViewActionDialogTitle.setText(params.title)
            textViewActionDialogSubtitle.setText(params.subtitle)
            containerActionDialogConfirm.setText(params.buttonTitle)
        }
    }

    /**
     * Inside with, this is the Boolean, so confirm sends true and close sends false.
     */
    private fun sendResult(result: Boolean = false) = with(result) {
        dismiss()
        setFragmentResult(
            ACTION_DIALOG_REQUEST_KEY,
            bundleOf(ACTION_DIALOG_RESULT_KEY to this)
        )
    }

    companion object {
        private const val CLICK_DEBOUNCE_MILLIS = 400L
        private const val ACTION_DIALOG_REQUEST_KEY = "ACTION_DIALOG_REQUEST_KEY"
        const val ACTION_DIALOG_RESULT_KEY = "ACTION_DIALOG_RESULT_KEY"
    }
}
