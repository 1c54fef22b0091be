/*
 * Shows a scrolling list of months, each laid out as whole Monday-first weeks. Days are disabled
 * when no leading time is found for the bound offer. Each month's days are built once and kept in
 * a cache keyed by month and year, and new months are appended or prepended to the adapter's
 * items. bindOffer and selectRange clear everything and reload from a start month, while scrolling
 * to the end adds one more month. Selections come back from the adapter through onRangeSelected.
 * That method recomputes availability for pick-up or drop-off, then emits a DestinationModel and
 * the chosen range on two flows.
 */
package com.tornevio.presentation.ui.calendar

import android.view.Gravity
import calendar.CalendarOffers
import calendar.CalendarRange
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.tornevio.databinding.CalendarViewBinding
import extensions.layoutInflater
import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tornevio.core.locale.LocaleEnum
import com.tornevio.domain.model.CalendarDate
import com.tornevio.domain.model.CalendarMonthModel
import com.tornevio.domain.model.OfferParams
import com.tornevio.presentation.ui.destination.DestinationModel
import java.time.LocalDate
import utils.DateUtils

class CalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), CalendarSelectionListener {

    private val binding = CalendarViewBinding.inflate(layoutInflater, this)
    /**
     * This placeholder is swapped out during init by setCalendar. Later, bindOffer and
     * refreshSelection build new instances and attach them to the list, so other code should not
     * keep a reference to an old adapter.
     */
    private var adapter =
        CalendarAdapter(
            CalendarRange(),
            this,
            listOf(CalendarRange()),
            null,
            "EN"
        )
    /**
     * Keyed by monthKey. updateAvailability rewrites these lists in place, and addMonth returns a
     * cached list without adding it to the adapter again.
     */
    private val monthCache = hashMapOf<String, MutableList<CalendarDate>>()
    private var offerParams: OfferParams? = null
    private var selectedRange: CalendarRange = CalendarRange()
    private var offerRanges: List<CalendarRange> = mutableListOf(CalendarRange())
    private var currentDate: LocalDate = LocalDate.now()
    private val calendarSelectedRange = CalendarRangeFlow()
    private var monthItems = mutableListOf<CalendarMonthModel>()
    private var initialized = true
    private var locale: String = "EN"

    /**
     * The helper is created on first use, so a calendar without an offer never builds one.
     */
    private val leadingTimeHelperLazy = lazy {
        LeadingTimeHelper()
    }

    private val destinationModelFlow = DestinationFlow(DestinationModel())

    val destinationModel: DestinationFlow
        get() = destinationModelFlow

    val selectedCalendarRange: CalendarRange
        get() = selectedRange

    val calendarSelectedRangeFlow: CalendarRangeFlow
        get() = calendarSelectedRange


    init {
        setCalendar(LocaleEnum.EN.toString())
    }

    /**
     * Each cell's date is its own day, including the spill-over days of the neighbouring months.
     * Its day, month and year fields, however, all come from firstDay. With no offer bound, no
     * cell is disabled.
     */
    private fun buildDays(firstDay: LocalDate): ArrayList<CalendarDate> {
        val calendarDatesList: ArrayList<CalendarDate> = arrayListOf()
        val date = LocalDate.of(firstDay.year, firstDay.month, 1)
        val gridSize = gridSizeFor(date)
        // Backs up to the Monday on or before the 1st. For example, a month starting on a
        // Wednesday (day-of-week value 3) begins its grid two days earlier, on the previous
        // month's Monday.
        var gridDate = date.minusDays((date.dayOfWeek.value - 1).toLong())
        val offer = offerParams?.offer

        while (calendarDatesList.size < gridSize) {
            val isDisabled = offer?.let {
                getLeadingTimeHelper()
                    .findLeadingTime(
                        gridDate,
                        it.originStation,
                        true
                    ) == null
            } ?: false

            calendarDatesList.add(
                CalendarDate(
                    id = calendarDatesList.size,
                    date = gridDate,
                    day = firstDay.dayOfMonth,
                    month = firstDay.monthValue,
                    year = firstDay.year,
                    isDisabled = isDisabled
                )
            )
            gridDate = gridDate.plusDays(1)
        }
        return calendarDatesList
    }

    /**
     * Each offer group becomes one range: a missing start becomes today and missing ids become -1.
     * With no offer or no groups, the result is a single empty range.
     */
    private fun buildOfferRanges(offerParams: OfferParams): List<CalendarRange> {
        return offerParams.offer?.offerGroup?.map {
            CalendarRange(
                start = it.startDate?.toLocalDate() ?: LocalDate.now(),
                end = it.endDate?.toLocalDate(),
                offerId = it.offerId ?: -1L,
                toThingId = it.toThingId ?: -1L
            )
        }?.toList() ?: mutableListOf(CalendarRange())
    }


    /**
     * A cache hit returns the stored days and leaves the adapter alone. A miss builds the days and
     * inserts them at the front when previousMonth is true, or appends them otherwise. The
     * doublePrevious case also adds the month before, passing false so the recursion stops after
     * one step.
     */
    private fun addMonth(
        monthYear: LocalDate,
        previousMonth: Boolean?,
        doublePrevious: Boolean?,
    ): List<CalendarDate> {
        val newMonth = monthKey(monthYear)
        return (if (monthCache.containsKey(newMonth)) {
            monthCache[newMonth]!!
        } else {
            monthCache[newMonth] = buildDays(monthYear)
            if (previousMonth == true) {
                adapter.items.add(0, CalendarMonthModel(monthYear = monthYear, monthCache[newMonth]!!))
            } else {
                adapter.items.add(CalendarMonthModel(monthYear = monthYear, monthCache[newMonth]!!))
            }

            monthItems = adapter.items
            monthCache[newMonth]!!
        }).also {
            if (previousMonth == true && doublePrevious == true) {
                addMonth(monthYear.minusMonths(1), true, false)
            }
        }
    }

    /**
     * Counts leading blank slots plus days and rounds up to whole weeks. A Wednesday start with 30
     * days gives 2 + 30 = 32, so 35 cells. A Sunday start with 31 days gives 6 + 31 = 37, so 42
     * cells.
     */
    private fun gridSizeFor(firstOfMonth: LocalDate): Int {
        val rawSlots = firstOfMonth.dayOfWeek.value - 1 + firstOfMonth.lengthOfMonth()
        return when {
            rawSlots <= 24 -> 24
            rawSlots <= 35 -> 35
            else -> 42
        }
    }


    /**
     * Months already cached are not added again. monthItems is the adapter's own list, so setItems
     * gets that same list back.
     */
    private fun loadTwoMonths(monthYear: LocalDate) {
        var month = monthYear
        addMonth(month, false, false)
        month = monthYear.plusMonths(1)
        addMonth(month, false, false)
        adapter.setItems(monthItems)
    }

    private fun loadThreeMonths(monthYear: LocalDate) {
        var month = monthYear
        addMonth(month, false, false)
        month = monthYear.plusMonths(1)
        addMonth(month, false, false)
        month = monthYear.plusMonths(2)
        addMonth(month, false, false)
        adapter.setItems(monthItems)
    }


    /**
     * For pick-up, each cached day is checked against the offer's origin station with the flag
     * true. For drop-off, it is checked against the bound drop-off with the flag false. Without an
     * offer, nothing changes.
     */
    private fun updateAvailability(isPickup: Boolean) {
        val offer = offerParams?.offer ?: return
        for ((key, dates) in monthCache) {
            for (i in dates.indices) {
                val current = dates[i]
                val disabled = if (isPickup) {
                    getLeadingTimeHelper().findLeadingTime(
                        current.date,
                        offer.originStation,
                        true
                    ) == null
                } else {
                    getLeadingTimeHelper().findLeadingTime(
                        current.date,
                        offerParams?.dropOff,
                        false
                    ) == null
                }
                dates[i] = current.copy(isDisabled = disabled)
            }
            monthCache[key] = dates
        }
    }

    /**
     * Built from the month name and the year, so the same month in different years gets a separate
     * key.
     */
    private fun monthKey(month: LocalDate) = "${month.month} ${month.year}"


    /**
     * Nothing happens while no month is loaded.
     */
    private fun loadNextMonth() {
        if (monthItems.size > 0) {
            val lastMonth = monthItems[monthItems.size - 1].monthYear
            showMonth(lastMonth.plusMonths(1), selectedRange, false)
        }
    }

    /**
     * The items, the adapter list and the cache are cleared first, so every month is rebuilt with
     * the current offer. showMonth then finds the first month already cached and only applies the
     * range and refreshes the list.
     */
    private fun resetToMonth(monthYear: LocalDate) {
        monthItems.clear()
        adapter.items.clear()
        monthCache.clear()
        loadTwoMonths(monthYear)
        currentDate = monthYear
        showMonth(monthYear, selectedRange)
    }

    /**
     * A null previousMonth counts as false here, so the month is appended when it is not yet
     * cached.
     */
    private fun showMonth(
        monthYear: LocalDate,
        calendarRange: CalendarRange,
        previousMonth: Boolean? = null,
    ) {

        addMonth(monthYear, previousMonth, false)
        adapter.setRange(calendarRange)
        adapter.notifyDataSetChanged()
    }


    /**
     * offerParams is assigned before any month is rebuilt, so buildDays can already disable days.
     * Each range that has a start is clamped to today and replaces the adapter, then resets the
     * list. As a result, the last such range decides which month is shown. Pick-up availability is
     * applied at the end.
     */
    fun bindOffer(offerParams: OfferParams, locale: String) {
        this.locale = locale
        this.offerParams = offerParams
        this.offerRanges = buildOfferRanges(offerParams)
        offerRanges.forEach {
            if (it.start != null) {
                if (it.start!!.isBefore(LocalDate.now())) {
                    it.start = LocalDate.now()
                }
                val periodDayInt = offerParams.offer?.vehicle?.periodDays?.toInt()
                adapter =
                    CalendarAdapter(selectedRange, this, offerRanges, periodDayInt, locale)
                binding.rvCalendar.adapter = adapter
                resetToMonth(it.start!!)
            }
        }
        updateAvailability(true)

    }

    fun setOffers(calendarOffers: CalendarOffers, locale: String) {
        this.locale = locale
        adapter.setOffers(calendarOffers)
    }

    /**
     * A range without a start is ignored and keeps the current selection.
     */
    fun selectRange(range: CalendarRange, locale: String) {
        this.locale = locale
        val start = range.start
        if (start != null) {
            selectedRange = range
            resetToMonth(start)
        }
    }

    /**
     * Keeps the loaded months and the scroll position while rebuilding the adapter. Pick-up clears
     * the end of the selection and drop-off clears its start. Both happen only if some offer range
     * has a start.
     */
    fun refreshSelection(isPickup: Boolean) {
        val scrollPosition = binding.rvCalendar.scrollPosition()
        val itemsBeforeRecreate = adapter.items
        offerRanges.forEach { offerRange ->
            if (offerRange.start != null) {
                selectedRange =
                    if (isPickup) selectedRange.copy(end = null) else selectedRange.copy(start = null)
                val periodDayInt = offerParams?.offer?.vehicle?.periodDays?.toInt()
                adapter =
                    CalendarAdapter(selectedRange, this, offerRanges, periodDayInt, locale)
            }
        }
        adapter.setItems(itemsBeforeRecreate)
        binding.rvCalendar.adapter = adapter
        binding.rvCalendar.scrollToPosition(scrollPosition)
    }

    /**
     * An empty range switches the days to pick-up availability, and a start-only range switches
     * them to drop-off availability. A complete range leaves availability unchanged.
     */
    override fun onRangeSelected(calendarRange: CalendarRange) {
        if (calendarRange.start == null && calendarRange.end == null) {
            updateAvailability(true)
        } else if (calendarRange.start != null && calendarRange.end == null) {
            updateAvailability(false)
        }

        destinationModelFlow.emit(
            DestinationModel(
                pickupDateMillis = DateUtils.toMillis(calendarRange.start),
                dropOffDateMillis = DateUtils.toMillis(calendarRange.end),
                selectedOfferId = calendarRange.offerId?.toInt(),
                selectedDestinationId = calendarRange.toThingId?.toInt()
            )
        )
        // RecyclerView throws if it is notified while computing a layout, which can happen when
        // this callback fires during binding.
        if (!binding.rvCalendar.isComputingLayout) {
            adapter.notifyDataSetChanged()
        }
        // Stored after the flows are notified, and then emitted as the current selection.
        selectedRange = calendarRange
        calendarSelectedRange.emit(calendarRange)
    }

    /**
     * Runs from init with EN. Later calls replace the adapter with one that has no offer ranges,
     * then load three months starting at currentDate.
     */
    fun setCalendar(locale: String) {
        this.locale = locale
        adapter =
            CalendarAdapter(
                selectedRange,
                this,
                listOf(CalendarRange()),
                null,
                locale
            )
        with(binding.rvCalendar) {
            this.adapter = this@CalendarView.adapter
            // One snap helper per list: a second one would find the list's fling listener taken and throw.
            if (onFlingListener == null) GravitySnapHelper(Gravity.TOP).attachToRecyclerView(this)
            // Keeps the user from dragging before the earliest allowed month and loads more months at the end
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        val lm = recyclerView.layoutManager as LinearLayoutManager
                        val firstVis = lm.findFirstVisibleItemPosition()
                        // The earliest position is the number of months between the first loaded
                        // month and today. If the first month lies after today, this number is
                        // negative and no drag is pulled back.
                        val earliestPosition = getEarliestAllowedPosition()

                        if (firstVis < earliestPosition) {
                            recyclerView.scrollToPosition(earliestPosition)
                        }
                        val lastVisible = lm.findLastVisibleItemPosition()
                        // This is the last index, so seeing the final month during a drag appends
                        // the next one.
                        val totalCount = recyclerView.adapter!!.itemCount - 1
                        if (lastVisible >= totalCount) {
                            loadNextMonth()
                        }
                    }
                }
            })
        }
        loadThreeMonths(currentDate)
    }

    /** While disabled, taps on days select nothing. */
    fun setSelectionEnabled(enabled: Boolean) {
        adapter.selectionEnabled = enabled
    }

    /**
     * For example, if the list starts in January and today is in March of the same year, the
     * result is 2. An empty list gives 0.
     */
    private fun getEarliestAllowedPosition(): Int {
        val nowDate = LocalDate.now()
        val firstMonthOfList = adapter.items.firstOrNull()?.monthYear ?: return 0
        val monthsDiff = (nowDate.year - firstMonthOfList.year) * 12 + (nowDate.monthValue - firstMonthOfList.monthValue)
        return monthsDiff
    }

    private fun getLeadingTimeHelper(): LeadingTimeHelper {
        return leadingTimeHelperLazy.value
    }

}
