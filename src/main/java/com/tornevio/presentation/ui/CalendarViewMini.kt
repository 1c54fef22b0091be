/*
 * Shows one date as a day-of-month number above a short month name, on a fixed background
 * drawable. Both setData overloads fill the same two text views. One reads a TripModel's pickupDay
 * and the other takes a bare LocalDate.
 */
package com.tornevio.presentation.ui

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textview.MaterialTextView
import com.tornevio.R
import com.tornevio.databinding.CalendarViewMiniBinding
import com.tornevio.domain.model.TripModel
import extensions.layoutInflater
import java.time.LocalDate
import java.time.Month
import java.time.format.DateTimeFormatter

class CalendarViewMini @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    private val binding: CalendarViewMiniBinding =
        CalendarViewMiniBinding.inflate(layoutInflater, this)

    init {
        setBackgroundResource(R.drawable.bg_calender_view)
    }

    fun setData(model: TripModel) {
        // The day is not zero-padded, so the 5th shows as "5".
        binding.tripDay.text = model.pickupDay.dayOfMonth.toString()
        binding.mtvTripMonth.setMonthText(model.pickupDay.month)
    }


    fun setData(date: LocalDate) {
        binding.tripDay.text = date.dayOfMonth.toString()
        binding.mtvTripMonth.setMonthText(date.month)
    }


    private fun MaterialTextView.setMonthText(month: Month) {
        // The "MMM" pattern uses the default locale, so January gives "Jan" in English. Any dots
        // are then removed, so an abbreviation such as "janv." shows as "janv".
        text = DateTimeFormatter.ofPattern("MMM").format(month).replace(".", "")
    }

}
