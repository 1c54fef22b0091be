/*
 * Shows a cancelable Material alert dialog with an optional custom title and a fixed error
 * message. It sends a fragment result under DESTINATION_ERROR_DIALOG_REQUEST_KEY: the confirm
 * button sends true. Cancel, back or an outside touch reach onDismiss, which sends an empty
 * bundle. resultDelivered keeps these two outcomes from both being sent.
 */
package com.tornevio.presentation.components.home.dialog

import android.content.DialogInterface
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
import com.tornevio.databinding.DialogDestinationErrorBinding

/**
 * This class inherits from the 'InfoDialog' base class.
 *
 * It corresponds to the following XML layouts:
 * - 'dialog_destination_error'.
 */
class DestinationErrorDialog : InfoDialog() {

  companion object {
    const val DESTINATION_ERROR_DIALOG_REQUEST_KEY = "DESTINATION_ERROR_DIALOG_REQUEST_KEY"
    const val DESTINATION_ERROR_DIALOG_RESULT_KEY = "DESTINATION_ERROR_DIALOG_RESULT_KEY"
  }

  // region Properties

  private var resultDelivered = false
  private val args: DestinationErrorDialogArgs by navArgs()
  /**
   * Binds to the container view inside the dialog's own layout rather than a fragment view, since
   * onCreateDialog supplies the layout through setView.
   */
  private val binding by viewBinding(
    DialogDestinationErrorBinding::bind,
    R.id.container_destination_error
  )

  // endregion

  // region Functions

  private fun setupViews() {
    with(binding) {
      // With an empty title, the title text from the layout stays.
      if (args.title.isNotEmpty()) {
        tvTitle.text = args.title
      }
      tvMsg.text = getString(R.string.app_error_text_2)
      // Taps on the same view within 400 ms of the previous tap are ignored
      val cancelClickTimes = LinkedHashMap<Int, Long>()
      // No flag is set here, so onDismiss sends the empty bundle.
      btnCancel.setOnClickListener { view ->
        val now = SystemClock.uptimeMillis()
        // A missing entry counts as 0. The map is recreated on each onStart, so the debounce
        // history resets then.
        if (now - cancelClickTimes.getOrDefault(view.id, 0L) > 400L) {
          dismiss()
        }
        cancelClickTimes[view.id] = now
      }
      val confirmClickTimes = LinkedHashMap<Int, Long>()
      btnConfirm.setOnClickListener { view ->
        val now = SystemClock.uptimeMillis()
        if (now - confirmClickTimes.getOrDefault(view.id, 0L) > 400L) {
          // Set before dismiss() so onDismiss does not send its empty bundle, and the caller sees
          // only the true result.
          resultDelivered = true
          dismiss()
          setFragmentResult(
            DESTINATION_ERROR_DIALOG_REQUEST_KEY,
            bundleOf(
              DESTINATION_ERROR_DIALOG_RESULT_KEY to true
            )
          )
        }
        confirmClickTimes[view.id] = now
      }
    }
  }

  /**
   * Both cancel flags are set, so back and outside taps dismiss the dialog and lead to the empty
   * result.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
    val dialog = MaterialAlertDialogBuilder(requireContext())
      .setView(R.layout.dialog_destination_error)
      .create()
    dialog.setCancelable(true)
    dialog.setCanceledOnTouchOutside(true)
    return dialog
  }

  override fun onStart() {
    super.onStart()
    // Called after super.onStart(), which shows the dialog, so the layout views exist for the
    // binding. Listeners are attached again on every start.
    setupViews()
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    // An empty bundle lacks DESTINATION_ERROR_DIALOG_RESULT_KEY, which tells the caller the dialog
    // was not confirmed.
    if (!resultDelivered) {
      setFragmentResult(
        DESTINATION_ERROR_DIALOG_REQUEST_KEY,
        bundleOf()
      )
    }
  }

  // endregion
}
