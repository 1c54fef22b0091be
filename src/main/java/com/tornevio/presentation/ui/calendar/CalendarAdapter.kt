/*
 * Draws months as rows, each holding its own grid of days, and keeps the chosen range itself. A
 * day tap runs select, which builds the new range, tells the listener and redraws every month.
 * Whether a day is bookable is worked out at each bind from today's date, the disabled flag, the
 * month and the offer ranges. setRange replaces the range without a redraw, so the new range shows
 * only after the months are bound again.
 */
package com.tornevio.presentation.ui.calendar

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import calendar.CalendarOffers
import calendar.CalendarRange
import com.tornevio.R
import com.tornevio.databinding.ItemCalendarDayBinding
import com.tornevio.databinding.ItemCalendarMonthBinding
import com.tornevio.domain.model.CalendarDate
import com.tornevio.domain.model.CalendarMonthModel
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

fun interface CalendarSelectionListener {
    fun onRangeSelected(calendarRange: CalendarRange)
}

/** The first month shown whole or in part. */
fun RecyclerView.scrollPosition(): Int = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

/**
 * Months of day grids. A tap on a bookable day starts a range, a later day ends it, and a day before the
 * start starts it anew. Without [offerRanges] every day from today is bookable; with them, only the days of
 * one of them, whose ids the range takes, and the stay lasts [periodDays] days at most.
 */
class CalendarAdapter(
    private var range: CalendarRange,
    private val listener: CalendarSelectionListener,
    private val offerRanges: List<CalendarRange>,
    private val periodDays: Int?,
    locale: String
) : RecyclerView.Adapter<CalendarAdapter.MonthHolder>() {

    // Built from the lowercased tag and used only for the month names.
    private val locale = Locale(locale.lowercase())
    val items: MutableList<CalendarMonthModel> = mutableListOf()
    // Empty until setOffers is called, so no day is bold at first.
    private var offers = CalendarOffers(emptyMap())
    // When false, day taps do nothing, but the days still draw as bookable.
    var selectionEnabled = true

    fun setItems(months: MutableList<CalendarMonthModel>) {
        // The list is copied first, so passing this adapter's own items list does not empty the
        // source before it is added back.
        val copy = months.toList()
        items.clear()
        items.addAll(copy)
        notifyDataSetChanged()
    }

    fun setRange(range: CalendarRange) {
        this.range = range
    }

    fun setOffers(offers: CalendarOffers) {
        this.offers = offers
        notifyDataSetChanged()
    }

    private fun offerRangeOf(date: LocalDate): CalendarRange? = offerRanges.firstOrNull { it.contains(date) }

    // A bookable day lies in its own month, is not disabled and is not in the past. When any offer
    // range has a start, the day must also lie inside one of the ranges.
    private fun bookable(day: CalendarDate, month: Int): Boolean =
        day.date.monthValue == month && !day.isDisabled && !day.date.isBefore(LocalDate.now()) &&
            (offerRanges.none { it.start != null } || offerRangeOf(day.date) != null)

    private fun select(date: LocalDate) {
        val start = range.start
        // A new range starts when none is open, a full range already exists, the tap is before the
        // start, or the tap is past the period. For example, with a start on the 10th and
        // periodDays 7, the 17th ends the range and the 18th starts a new one.
        range = if (start == null || range.end != null || date.isBefore(start) ||
            periodDays != null && date.isAfter(start.plusDays(periodDays.toLong()))
        ) {
            // A new start takes the offer and thing ids of the first offer range that holds the
            // day, or nulls if none does.
            val offer = offerRangeOf(date)
            CalendarRange(date, null, offer?.offerId, offer?.toThingId)
        } else {
            // The end keeps the ids taken at the start.
            range.copy(end = date)
        }
        listener.onRangeSelected(range)
        // Redraws every month, since the old and the new selection can lie in any of them.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MonthHolder(ItemCalendarMonthBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: MonthHolder, position: Int) {
        val month = items[position]
        holder.binding.tvMonth.text = "${month.monthYear.month.getDisplayName(TextStyle.FULL_STANDALONE, locale)} ${month.getYear()}"
        // A new day adapter is made on each bind. Days read the outer range and offers at bind
        // time, so they change only when their month is bound again.
        holder.binding.rvDays.adapter = DaysAdapter(month)
    }

    class MonthHolder(val binding: ItemCalendarMonthBinding) : RecyclerView.ViewHolder(binding.root)

    private inner class DaysAdapter(private val month: CalendarMonthModel) : RecyclerView.Adapter<DayHolder>() {
        override fun getItemCount() = month.monthDates.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            DayHolder(ItemCalendarDayBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: DayHolder, position: Int) {
            val day = month.monthDates[position]
            val view = holder.binding.tvDay
            // Grid cells from neighbouring months stay blank and get no background.
            val inMonth = day.date.monthValue == month.monthYear.monthValue
            val bookable = bookable(day, month.monthYear.monthValue)
            view.text = if (inMonth) day.date.dayOfMonth.toString() else ""
            view.contentDescription = if (inMonth) day.date.toString() else null
            val selected = day.date == range.start || day.date == range.end
            val color = when {
                !inMonth -> Color.TRANSPARENT
                selected -> ContextCompat.getColor(view.context, R.color.day_selected)
                // Days between start and end are tinted only once an end exists, so a lone start
                // shows just its own mark.
                range.end != null && range.contains(day.date) -> ContextCompat.getColor(view.context, R.color.day_in_range)
                else -> Color.TRANSPARENT
            }
            view.setBackgroundColor(color)
            view.setTextColor(
                when {
                    selected -> Color.WHITE
                    bookable -> Color.BLACK
                    else -> ContextCompat.getColor(view.context, R.color.day_disabled)
                }
            )
            // Bold when the offers map has a non-empty list for that date; dates missing from the
            // map stay normal.
            view.setTypeface(null, if (offers.offerTypes[day.date].isNullOrEmpty()) Typeface.NORMAL else Typeface.BOLD)
            // selectionEnabled is checked at tap time, but bookable is the value worked out at
            // bind time.
            view.setOnClickListener { if (bookable && selectionEnabled) select(day.date) }
        }
    }

    class DayHolder(val binding: ItemCalendarDayBinding) : RecyclerView.ViewHolder(binding.root)
}
