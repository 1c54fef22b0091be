/*
 * A fragment where the user picks a pickup and drop-off date range on a calendar and confirms it.
 * setupViews sets up the calendar, the cancel button and the confirm click handler, and preselects
 * the range from the view model's offerParams when they hold no offer. observeData feeds offers
 * into the calendar and copies each calendar selection into the shared destinationModel and the
 * view model. observeEvents switches the confirm button on and off, locks and unlocks calendar
 * selection, and reacts to a loaded offer by saving it and navigating onward. The navigation
 * happens at most once per accepted confirm click.
 */
package com.tornevio.presentation.components.dateSelection

import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import calendar.CalendarOffers
import calendar.CalendarRange
import com.tornevio.R
import com.tornevio.domain.model.Offer
import com.tornevio.domain.model.OfferParams
import com.tornevio.presentation.ui.destination.DestinationModel
import com.tornevio.core.utils.flow.Event
import com.tornevio.databinding.FragmentDateSelectionBinding
import extensions.disable
import extensions.hide
import extensions.collectIn
import extensions.safeNavigate
import extensions.setResult
import org.koin.androidx.viewmodel.ext.android.viewModel
import tooltip.TooltipConfig
import tooltip.TooltipController
import utils.DateUtils
import viewmodel.DateSelectionViewModel

class DateSelectionFragment : BaseFragment<DateSelectionViewModel>(R.layout.fragment_date_selection, DateSelectionViewModel::class) {

    private val binding by viewBinding(FragmentDateSelectionBinding::bind)
    override val viewModel: DateSelectionViewModel by viewModel()
    private var selectedOffer: Offer? = null
    /**
     * Reset to 0 on each accepted confirm click and incremented after a navigation, so further
     * emissions of viewModel.offer after one click do not navigate again.
     */
    private var navigationCount = 0

    /**
     * Replaced once in initializeView, then only mutated in place by onDatesSelected; the confirm
     * handler reads it at click time.
     */
    private var destinationModel: DestinationModel = DestinationModel()
    /**
     * Persistent tooltip that prompts the user for the next date to choose.
     */
    private val messageDisplayer = TooltipController(
        this,
        TooltipConfig.Builder().apply { setPersistent(true) }.build()
    )

    override fun setupViews() {
        binding.calendarView.setCalendar(viewModel.calendarLocale)
        setupCancelButton()
        initializeView()
    }

    /**
     * When getContentIfNotHandled yields null, the button keeps its current enabled state.
     */
    private fun enableDisableConfirmButton(event: Event<Boolean>) {
        event.getContentIfNotHandled().let {
            it?.let { show ->
                binding.mbConfirmSelection.isEnabled = show
            }
        }
    }

    private fun initializeView() {
        with(binding) {
            mbConfirmSelection.disable()
            // Local to this listener; holds the uptime of the last click for each view id, with 0
            // assumed for the first click.
            val lastClickTimes = LinkedHashMap<Int, Long>()
            mbConfirmSelection.setOnClickListener { view ->
                val uptimeMillis = SystemClock.uptimeMillis()
                // Ignore clicks that follow the previous one within 400 ms
                if (uptimeMillis - lastClickTimes.getOrDefault(view.id, 0L) > 400L) {
                    navigationCount = 0
                    // The !! operators throw if isSelectedOfferDataValid passes while either id is
                    // null. The loaded offer arrives later through viewModel.offer.
                    destinationModel.takeIf { it.isSelectedOfferDataValid() }?.let {
                        viewModel.loadOffer(it.selectedOfferId!!, it.selectedDestinationId!!)
                    }
                    // Without an offer in offerParams, the chosen dates go back to the caller as a
                    // fragment result under DATE_SELECTION_KEY.
                    if (viewModel.offerParams?.offer == null)
                        this@DateSelectionFragment.setResult(
                            "DATE_SELECTION_KEY",
                            bundleOf("DATE_SELECTION_EXTRA_KEY" to destinationModel)
                        )
                }
                // Stored even for ignored clicks. With clicks at 1000, 1300 and 1600 ms, only the
                // first passes, because each gap is 300 ms measured from the previous click.
                lastClickTimes[view.id] = uptimeMillis
            }
        }
        destinationModel = viewModel.offerParams?.destinationModel ?: DestinationModel()
        // Preselection happens only in the no-offer case; with an offer, the calendar is driven by
        // setSelectedOffer instead.
        if (viewModel.offerParams?.offer == null)
            setCalendarSelection(destinationModel)
    }

    private fun onDatesSelected(model: DestinationModel) {
        // Fields are copied into the existing object rather than replacing the reference.
        destinationModel.apply {
            pickupDateMillis = model.pickupDateMillis
            dropOffDateMillis = model.dropOffDateMillis
            selectedOfferId = model.selectedOfferId
            selectedDestinationId = model.selectedDestinationId
        }
        // A null pickup date means the user must still choose it; otherwise the drop-off prompt is
        // shown.
        if (destinationModel.pickupDateMillis == null)
            messageDisplayer.show(getString(R.string.booking_date))
        else
            messageDisplayer.show(getString(R.string.booking_date_drop))
        viewModel.saveSelectedDates(model)
    }

    private fun setCalendarSelection(model: DestinationModel) {
        binding.calendarView.selectRange(
            CalendarRange(
                DateUtils.fromMillis(model.pickupDateMillis), DateUtils.fromMillis(model.dropOffDateMillis)
            ), viewModel.calendarLocale
        )
    }

    private fun setOffers(offers: CalendarOffers) {
        binding.calendarView.setOffers(offers, viewModel.calendarLocale)
    }

    /**
     * A null params emission is ignored and leaves the previous offer bound.
     */
    private fun setSelectedOffer(params: OfferParams?) {
        params?.let {
            selectedOffer = params.offer
            binding.calendarView.bindOffer(it, viewModel.calendarLocale)
        }
    }


    private fun setSelectedOfferDataAndGoFurther(offer: Offer?) {
        // navigationCount is incremented inside this block, so only the first non-null offer after
        // a click navigates.
        if (offer != null && navigationCount ==0) {
            viewModel.saveSelectedOffer(destinationModel, offer)
            navController()
                .safeNavigate(DateSelectionFragmentDirections.actionNextStep())
        navigationCount++
        }
    }

    private fun setupCancelButton() {
        with(binding) {
            toolbarLayout.toolbar.findViewById<AppCompatImageView>(R.id.cancel_booking)!!.setOnClickListener {
                onCancelClicked(it)
            }
            // The cancel button stays visible only when offerParams already carry an offer.
            if (viewModel.offerParams?.offer == null)
                toolbarLayout.toolbar.findViewById<View>(R.id.cancel_booking)!!.hide()
        }
    }

    private fun onCancelClicked(view: View) {
        navController()
            .safeNavigate(DateSelectionFragmentDirections.actionCancelBooking())
    }


    override fun observeEvents() {
        lifecycleScope.apply {
            collectIn(viewModel.confirmButtonState, ::enableDisableConfirmButton)
            collectIn(viewModel.offer, ::setSelectedOfferDataAndGoFurther)
            // Selection stays disabled after the dialog until viewModel.dateUnlocked emits.
            collectIn(viewModel.pickupTimeError) {
                binding.calendarView.setSelectionEnabled(false)
                dialogHelper().showDialog(getString(R.string.pickup_time_error_message)) {
                    setPositiveButton("OK")
                }
            }

            // The emitted lock value is formatted with DateUtils.formatDateTime and inserted into
            // the change-date message.
            collectIn(viewModel.dateChange) { lock ->
                binding.calendarView.setSelectionEnabled(false)
                dialogHelper().showDialog(
                    String.format(
                        getString(R.string.change_date_message),
                        DateUtils.formatDateTime(lock)
                    )
                ) {
                    setPositiveButton("OK")
                }
            }

            collectIn(viewModel.dateUnlocked) {
                binding.calendarView.setSelectionEnabled(true)
            }
        }
    }

    override fun observeData() {
        lifecycleScope.apply {
            collectIn(viewModel.calendarOffers, ::setOffers)
            collectIn(viewModel.offerParamsUpdates, ::setSelectedOffer)
            // The calendar's own stream of user selections, each handled by onDatesSelected.
            collectIn(binding.calendarView.destinationModel , ::onDatesSelected)
        }
    }

    companion object

}
