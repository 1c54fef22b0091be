/*
 * Shows a bottom sheet that fills its filter section from the navigation argument and returns a
 * fragment result under FILTERS_KEY. The confirm callback sets resultDelivered before dismissing.
 * onDismiss then sends its fallback result only when that flag is still false, so each dismissal
 * posts one result.
 */
package com.tornevio.presentation.components.filter

import android.content.DialogInterface
import android.os.SystemClock
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.navArgs
import base.BaseBottomSheetFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.DialogFilterBottomSheetBinding

/**
 * This class inherits from the 'BaseBottomSheetFragment' base class.
 *
 * It corresponds to the following XML layouts:
 * - 'dialog_filter_bottom_sheet'.
 */
class FilterBottomSheetFragment : BaseBottomSheetFragment(R.layout.dialog_filter_bottom_sheet) {

  companion object {
    const val FILTERS_KEY = "FILTERS_KEY"
    const val SELECTED_FILTERS_KEY = "SELECTED_FILTERS_KEY"
  }

  // region Properties

  private var resultDelivered = false
  private val args: FilterBottomSheetFragmentArgs by navArgs()
  private val binding by viewBinding(DialogFilterBottomSheetBinding::bind)

  // endregion

  // region Functions

  override fun setupListeners() {
    with(binding) {
      // The argument is nullable; when it is null the section is left unbound.
      val selectedFilters = args.filterResponse
      selectedFilters?.let {
        filterSection.bindFilters(it)
      }
      // The flag is set before dismiss() so that onDismiss skips its fallback and only the
      // selection is delivered.
      filterSection.confirmListener = { selectedFilter ->
        resultDelivered = true
        dismiss()
        setFragmentResult(
          FILTERS_KEY,
          bundleOf(
            SELECTED_FILTERS_KEY to selectedFilter
          )
        )
      }
      // Taps on the same view within 400 ms of the previous tap are ignored
      val deleteClickTimes = LinkedHashMap<Int, Long>()
      btnDelete.setOnClickListener { view ->
        val now = SystemClock.uptimeMillis()
        // A missing entry counts as 0, so the first tap passes once uptime exceeds 400 ms. With
        // taps at 1000, 1300 and 1800 ms, the first and third run.
        if (now - deleteClickTimes.getOrDefault(view.id, 0L) > 400L) {
          filterSection.resetFilters()
          filterSection.confirmSelection()
        }
        // The time is stored even for ignored taps, so taps at 1000, 1300 and 1600 ms run only the
        // first one.
        deleteClickTimes[view.id] = now
      }
      val cancelClickTimes = LinkedHashMap<Int, Long>()
      btnCancel.setOnClickListener { view ->
        val now = SystemClock.uptimeMillis()
        if (now - cancelClickTimes.getOrDefault(view.id, 0L) > 400L) {
          filterSection.confirmSelection()
        }
        cancelClickTimes[view.id] = now
      }
    }
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    // Reached on back, outside touch or drag-down, and sends true in place of a selection.
    if (!resultDelivered) {
      setFragmentResult(
        FILTERS_KEY,
        bundleOf(SELECTED_FILTERS_KEY to true)
      )
    }
  }

  override fun onStart() {
    super.onStart()
    // Removes the dimming of the content behind the sheet.
    dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
  }

  // endregion
}
