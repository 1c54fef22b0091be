package picker

import androidx.fragment.app.FragmentManager
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/** The pick-up date dialog, opened at [selection] (epoch millis); no day before today can be picked. */
class PickupDatePicker(private val selection: Long?) {
    private val picked = MutableSharedFlow<Long?>(extraBufferCapacity = 1)

    /** Each date the user confirms, in epoch millis. */
    fun pickupFlow(): Flow<Long?> = picked

    fun show(fragmentManager: FragmentManager) {
        val constraints = CalendarConstraints.Builder().setValidator(DateValidatorPointForward.now()).build()
        MaterialDatePicker.Builder.datePicker().setSelection(selection).setCalendarConstraints(constraints).build().apply {
            addOnPositiveButtonClickListener { picked.tryEmit(it) }
        }.show(fragmentManager, "pickup_date")
    }
}
