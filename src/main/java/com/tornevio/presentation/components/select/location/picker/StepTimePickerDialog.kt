/*
 * Shows a non-cancelable dialog whose hour and minute lists are driven by a TimeSelector built
 * from the navigation args' params, and reports the outcome to the parent fragment manager under
 * "SELECT_TIME_KEY". Cancel sends a true flag and confirm sends selector.selectedTime(), and each
 * also dismisses the dialog. onCreateDialog passes its builder to bindViews, which sets the
 * inflated view before create() runs.
 */
package com.tornevio.presentation.components.select.location.picker

import android.os.Bundle
import android.os.SystemClock
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.navigation.fragment.navArgs
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import timepicker.TimeSelector
import com.tornevio.databinding.StepTimePickerBinding
import base.InfoDialog
import extensions.from

class StepTimePickerDialog : InfoDialog() {

    private val args by navArgs<StepTimePickerDialogArgs>()

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return MaterialAlertDialogBuilder(requireContext())
            .setCancelable(false)
            .apply { bindViews(this) }
            .create()
    }


    private fun bindViews(builder: MaterialAlertDialogBuilder) {
        // Cancelability is turned off on the dialog fragment as well as on the builder, so back
        // presses and outside touches cannot close the dialog without a result.
        setCancelable(false)
        val binding = StepTimePickerBinding.inflate(
            requireContext().from()
        )
        val params = args.params
        val selector = TimeSelector(
            args.params,
            binding.rvHours,
            binding.rvMinutes,
            null,
        )
        selector.bind()

        // Clicks repeated within 400 ms of the previous one are ignored
        val cancelClicks = LinkedHashMap<Int, Long>()
        binding.cancel.setOnClickListener { view ->
            val now = SystemClock.uptimeMillis()
            if (now - cancelClicks.getOrDefault(view.id, 0L) > 400L) {
                parentFragmentManager.setFragmentResult(
                    "SELECT_TIME_KEY",
                    bundleOf("SELECT_CANCEL_RESULT_KEY" to true)
                )
                dismiss()
            }
            // The timestamp is stored even for ignored clicks. Clicks at 1000 and 1300 ms leave
            // the second one ignored, and a third at 1600 ms is ignored too, because it is
            // measured from 1300.
            cancelClicks[view.id] = now
        }
        binding.title.setText(params.title)
        val confirmClicks = LinkedHashMap<Int, Long>()
        binding.confirm.setOnClickListener { view ->
            val now = SystemClock.uptimeMillis()
            if (now - confirmClicks.getOrDefault(view.id, 0L) > 400L) {
                dismiss()
                parentFragmentManager.setFragmentResult(
                    "SELECT_TIME_KEY",
                    bundleOf("SELECT_TIME_RESULT_KEY" to selector.selectedTime())
                )
            }
            confirmClicks[view.id] = now
        }
        builder.setView(binding.root)
    }




    companion object {

    }
}
