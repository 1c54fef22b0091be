/*
 * Shows a booking summary and drives its payment and follow-up screens. The view model's summary
 * flow emits a pair of contact information and offer params, which populateData binds into the
 * views, while voucher text flows back to the view model on every edit. Payment requests from the
 * view model go to stripeManager; its results, fed partly through onActivityResult and
 * handleResult, lead to confirmBooking or an error. Fragment results registered in onCreate let
 * other screens update offer params, open a return trip, a review flow, feedback or an action
 * result. The Book and pay button is disabled on a card-payment click and on every Stripe result,
 * and is re-enabled only 250 ms after the action dialog reports it was closed.
 */
package com.tornevio.presentation.components.summary

import analytics.Analytics
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.tornevio.R
import com.tornevio.databinding.FragmentBookingSummaryBinding
import com.tornevio.domain.model.ContactInformationResponse
import com.tornevio.domain.model.OfferParams
import com.tornevio.domain.model.StripeResult
import com.tornevio.domain.type.PaymentType
import com.tornevio.presentation.type.MyDetailsMode
import com.tornevio.presentation.ui.destination.DestinationModel
import config.ConfigInstaller
import config.HostConfig
import extensions.collectIn
import extensions.collectLatestIn
import extensions.hideKeyboard
import extensions.isTrue
import extensions.runDelayed
import extensions.safeNavigate
import extensions.setOnEditorDoneListener
import extensions.setVisible
import extensions.showErrorToast
import extensions.showToast
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import payment.StripeManager
import products.ProductsAdapter
import reactivecircus.flowbinding.android.widget.textChanges

/**
 * stripeManager is used in both directions: payment requests are handed to it in observeViewModel,
 * and its outcomes come back through paymentResults, after handleResult in onActivityResult.
 */
class BookingSummaryFragment(
    private val stripeManager: StripeManager
) : BaseFragment<BookingSummaryViewModel>(R.layout.fragment_booking_summary, BookingSummaryViewModel::class) {

    override val viewModel: BookingSummaryViewModel by viewModel()

    private val binding by viewBinding(FragmentBookingSummaryBinding::bind)

    /**
     * Created once per fragment instance, so the same adapter is reattached to rvProducts each
     * time setupViews runs for a new view.
     */
    private val adapter by lazy { ProductsAdapter() }

    init {
        ConfigInstaller(this, HostConfig.Builder().apply { setEnabled(true) }.build())
    }

    /**
     * Each button gets its own listener instance and therefore its own timestamp map, so the 400
     * ms debounce is tracked separately per button.
     */
    override fun setupViews() {
        with(binding) {
            with(rvProducts) {
                adapter = this@BookingSummaryFragment.adapter
                setHasFixedSize(true)
            }

            details.setOnClickListener(
                DetailsClickListener(
                    delayMillis = 400L,
                    fragment = this@BookingSummaryFragment
                )
            )

            // The done action only hides the keyboard and calls onEdit; the typed text itself
            // reaches the view model separately through setVoucher in observeViewModel.
            vouchersInput.editText!!.setOnEditorDoneListener(shouldHideKeyboard = true) {
                hideKeyboard()
                viewModel.onEdit()
            }

            change.setOnClickListener(
                ChangeClickListener(
                    delayMillis = 400L,
                    fragment = this@BookingSummaryFragment
                )
            )

            mbBookAndPay.setOnClickListener(
                PayByCardClickListener(
                    delayMillis = 400L,
                    fragment = this@BookingSummaryFragment
                )
            )

            mbPayAtCounter.setOnClickListener(
                PayAtCounterClickListener(
                    delayMillis = 400L,
                    fragment = this@BookingSummaryFragment
                )
            )

            // The cancel control is looked up by id inside the toolbar layout, and the !! throws
            // if that layout has no such view.
            toolbarLayout.toolbar.findViewById<AppCompatImageView>(R.id.cancel_booking)!!.setOnClickListener {
                navController().safeNavigate(
                    BookingSummaryFragmentDirections.actionCancelBooking()
                )
            }
        }
    }

    /**
     * The first element of the pair is always read; when the second is null, the personal-info
     * block is skipped and the voucher field is set from a null value.
     */
    private fun populateData(result: Pair<ContactInformationResponse, OfferParams?>): Unit =
        with(binding) {
            val data = result.first
            val offerParams = result.second

            data.pickup?.let {
                pickUpInfoPanel.bindLocation(it, data.pickupDay)
            }

            data.dropoff?.let {
                dropOffInfoPanel.bindLocation(it, data.dropoffDay, true)
            }

            // When personal info is absent, the driver views keep whatever text they had before.
            offerParams?.personalInfo?.let { personalInfo ->
                driverName.text = "%s %s".format(personalInfo.name, personalInfo.surname)

                mtvUserAddress.text = "%s\n%s %s".format(
                    personalInfo.street, personalInfo.postalCode, personalInfo.city?.name
                )
                // Visibility depends only on street and postal code being non-blank; the city is
                // not checked.
                mtvUserAddress.setVisible(
                    !personalInfo.street.isNullOrBlank()
                            && !personalInfo.postalCode.isNullOrBlank()
                )

                // A null country code shows the bare number; otherwise both are joined, e.g. "+49"
                // and "1234" give "+49 1234". The row is shown only when the number is non-blank,
                // whatever the country code.
                mtvUserPhone.text = when (personalInfo.phone?.countryCode == null) {
                    true -> personalInfo.phone?.number
                    false -> "%s %s".format(personalInfo.phone?.countryCode.orEmpty(), personalInfo.phone?.number)
                }

                mtvUserPhone.setVisible(!personalInfo.phone?.number.isNullOrBlank())
                driverEmail.text = personalInfo.mail
            }

            carClass.text = data.car?.vehicleClass
            // Setting this text also makes the textChanges flow in observeViewModel emit, so the
            // restored voucher is passed to setVoucher as well.
            vouchersInput.editText?.setText(offerParams?.voucher)
            price.text = data.price
            // Reads as "<deductible label>: <deductible>", with nothing after the colon when
            // insurance or its deductible is missing.
            vouchersPrice.text =
                "%s: %s".format(getString(R.string.my_account_trip_deductible), data.insurance?.deductible.orEmpty())
            vouchersBookedPrice.text = data.insurance?.price

            // The insurance group is shown whenever insurance exists, even if its price is null.
            groupInsurance.setVisible(data.insurance != null)

            driverAccount.text = data.fuel?.name
            scheduledTripDuration.text = data.fuel?.price

            groupFuel.setVisible(data.fuel != null)

            // A null product list leaves the adapter's earlier list in place, but the group is
            // hidden on the next line.
            data.products?.let { adapter.submitList(it) }
            groupExtras.setVisible(!data.products.isNullOrEmpty())

            data.voucherInfo?.let {
                voucherTitle.text = it.description
                voucherPrice.text = it.price
            }

            // Shown only when voucherInfo exists and its isEmpty is false; an isEmpty of null
            // hides the group.
            groupVoucher.setVisible(data.voucherInfo != null && data.voucherInfo?.isEmpty?.not() ?: false)
            totalPrice.text = data.totalAmount
            // Each payment button is shown only when its type is in paymentTypes, so a null list
            // hides both.
            mbBookAndPay.setVisible(data.paymentTypes?.contains(PaymentType.STRIPE).isTrue)
            mbPayAtCounter.setVisible(
                data.paymentTypes?.contains(PaymentType.COUNTER).isTrue
            )
        }

    /**
     * Null summaries are dropped by filterNotNull, so populateData only runs once a pair is
     * available.
     */
    override fun observeData() {
        lifecycleScope.collectIn(viewModel.summaryData().filterNotNull()) {
            populateData(it)
        }
    }

    /**
     * Four collectors are started here, tied to the view's lifecycle scope, so they are launched
     * again for each new view.
     */
    override fun observeViewModel() {
        // For the view's life: the hook runs each time the view is made, and StripeManager is the app's one instance.
        viewLifecycleOwner.lifecycleScope.apply {
            collectIn(
                binding.vouchersInput.editText!!.textChanges()
                    .map {
                        // Whitespace is trimmed, so "  SAVE10 " reaches setVoucher as "SAVE10";
                        // programmatic setText calls emit too.
                        it.toString().trim()
                    }
            ) { voucher ->
                viewModel.setVoucher(voucher)
            }

            collectLatestIn(viewModel.paymentRequest()) {
                // Each payment request from the view model is passed on together with this
                // fragment.
                stripeManager.authenticatePayment(this@BookingSummaryFragment, it)
            }

            collectLatestIn(viewModel.voucherMessage()) {
                showVoucherFeedback(it)
            }

            collectLatestIn(stripeManager.paymentResults()) {
                // The button is disabled first for every result, errors included; only the
                // action_dialog_close_key listener turns it back on.
                binding.mbBookAndPay.isEnabled = false
                when (it) {
                    is StripeResult.SuccessPayment ->
                        viewModel.confirmBooking(activity, methodId = it.methodId, paymentType = PaymentType.STRIPE)

                    is StripeResult.SuccessIntent ->
                        viewModel.confirmBooking(
                            activity,
                            paymentIntentId = it.intentId,
                            paymentType = PaymentType.STRIPE
                        )

                    is StripeResult.Error -> it.error?.let { errorPresenter().showError(it) }
                }
            }
        }
    }

    /**
     * resultCode is not forwarded: handleResult gets only requestCode and data, in a coroutine,
     * and its outcome is delivered through the paymentResults collector.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        lifecycleScope.launch {
            stripeManager.handleResult(requestCode, data)
        }
    }

    /**
     * "clear" resets the voucher text to black; any other message is shown in a long toast and the
     * text turns red.
     */
    private fun showVoucherFeedback(message: String) {
        when (message) {
            "clear" -> binding.vouchersInput.editText?.setTextColor(
                resources.getColor(
                    R.color.black
                )
            )

            else -> {
                requireContext().showToast(
                    message,
                    Toast.LENGTH_LONG
                )
                binding.vouchersInput.editText?.setTextColor(resources.getColor(R.color.red))
            }
        }

    }

    /**
     * Result listeners are registered here rather than with the view, so each is registered once
     * per fragment instance even if the view is recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edited offer params come back parcelled under EDIT_MODE_EXTRA_KEY; a missing value is
        // ignored.
        setFragmentResultListener("EDIT_MODE_KEY") { _, bundle ->
            val offerParams = bundle.getParcelable<OfferParams>("EDIT_MODE_EXTRA_KEY")

            offerParams?.let { viewModel.updateOfferParams(it) }
        }

        setFragmentResultListener("RETURN_TRIP_KEY") { _, _ ->
            val data = viewModel.getOfferParams()

            val bookedRoute = data?.destinationModel

            // The destination is null when there are no offer params or no destinationModel.
            // Otherwise its route is copied into a new DestinationModel the other way round.
            val destinationModel: DestinationModel? = data?.takeIf { bookedRoute != null }
                ?.let {
                    it.destinationModel?.run {
                        // Departure and destination swap every field, so a booked trip A→B with
                        // its ids and coordinates becomes a return trip B→A.
                        DestinationModel(
                            destination = departure,
                            destinationId = departureId,
                            destinationLatitude = departureLatitude,
                            destinationLongitude = departureLongitude,
                            departure = destination,
                            departureId = destinationId,
                            departureLatitude = destinationLatitude,
                            departureLongitude = destinationLongitude
                        )
                    }
                }

            // Navigation waits 200 ms; a null destination model is still passed to the return-trip
            // direction.
            runDelayed(
                delayMs = 200L,
                action = {
                    navController().safeNavigate(
                        BookingSummaryFragmentDirections.toReturnTrip(destinationModel)
                    )
                }
            )
        }

        // The review flow is two-step: requestReviewFlow must succeed before its ReviewInfo can be
        // used to launch the flow.
        setFragmentResultListener("SHOW_GOOGLE_PLAY_REVIEW") { _, _ ->
            val manager = ReviewManagerFactory.create(requireContext())
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val reviewInfo: ReviewInfo = task.result
                    val flow = manager.launchReviewFlow(requireActivity(), reviewInfo)

                    // The toast appears whenever the launched flow completes, whatever its
                    // outcome.
                    flow.addOnCompleteListener {
                        Toast.makeText(
                            requireContext(),
                            "In App Rating complete",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    // On failure the exception text is shown as an error toast, skipped when the
                    // fragment has no context.
                    context?.let {
                        it.showErrorToast(task.exception.toString())
                    }
                }
            }
        }

        setFragmentResultListener("FEEDBACK_DISMISS_KEY") { _, _ ->
            runDelayed(
                delayMs = 200L,
                action = {
                    navController().safeNavigate(
                        BookingSummaryFragmentDirections.toFeedback()
                    )
                }
            )
        }

        // A true result opens the action result for the booking id, so offer params and their
        // bookingResponse must both be non-null by then or the !! throws.
        setFragmentResultListener("ACTION_DIALOG_REQUEST_KEY") { _, bundle ->
            val isSuccess = bundle.getBoolean(
                "ACTION_DIALOG_RESULT_KEY",
                false
            )

            if (isSuccess) {
                runDelayed(
                    delayMs = 200L,
                    action = {
                        navController().safeNavigate(
                            BookingSummaryFragmentDirections.toActionResult(viewModel.getOfferParams()!!.bookingResponse!!.id)
                        )
                    }
                )
            }
        }

        // The "summary" analytics event is logged on each onCreate that has a context.
        context?.let { context_ ->
            Analytics.instance.logEvent(context_, "summary")
        }

        (activity)?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // Re-enables Book and pay 250 ms after the action dialog reports it was closed, undoing
        // the disabling done on a card-payment click and on Stripe results.
        setFragmentResultListener("action_dialog_close_key") { _, bundle ->
            val wasClosed = bundle.getBoolean(
                "action_dialog_close_result_key",
                false
            )

            if (wasClosed) {
                runDelayed(
                    delayMs = 250L,
                    action = {
                        binding.mbBookAndPay.isEnabled = true
                    }
                )
            }
        }
    }

    // The click listeners below ignore a click on the same view that follows the previous one within delayMillis.
    private class DetailsClickListener(
        private val map: MutableMap<Int, Long> = mutableMapOf(),
        private val delayMillis: Long,
        private val fragment: BookingSummaryFragment
    ) : View.OnClickListener {

        /**
         * E.g. with delayMillis 400, a click at uptime 1000 after a stored 500 runs; a click at
         * 1300 is ignored and stored; a click at 1600 is ignored again, because the gap is
         * measured from the last click, not the last accepted one.
         */
        override fun onClick(view: View) {
            val currentMills = SystemClock.uptimeMillis()
            // With no stored time the default is 0, so the first click passes once uptime exceeds
            // delayMillis.
            val lastMills = map.getOrDefault(view.id, 0L)
            if (currentMills - lastMills > delayMillis) {
                // startEditing runs before navigation, and the !! requires offer params to be
                // loaded when Details is tapped.
                fragment.viewModel.startEditing()
                fragment.navController().safeNavigate(
                    BookingSummaryFragmentDirections.toMyDetails(
                        MyDetailsMode.Summary(
                            params = fragment.viewModel.getOfferParams()!!
                        ),
                        true
                    )
                )
            }
            // The time is stored even for ignored clicks, so steady rapid tapping keeps being
            // ignored.
            map[view.id] = currentMills
        }
    }

    private class PayByCardClickListener(
        private val map: MutableMap<Int, Long> = mutableMapOf(),
        private val delayMillis: Long,
        private val fragment: BookingSummaryFragment
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            val currentMills = SystemClock.uptimeMillis()
            val lastMills = map.getOrDefault(view.id, 0L)
            if (currentMills - lastMills > delayMillis) {
                fragment.navController().safeNavigate(
                    BookingSummaryFragmentDirections.toPayment()
                )
                // Disabling after navigation blocks a second card payment until the close listener
                // in onCreate enables the button again.
                fragment.binding.mbBookAndPay.isEnabled = false
            }
            map[view.id] = currentMills
        }
    }

    private class ChangeClickListener(
        private val map: MutableMap<Int, Long> = mutableMapOf(),
        private val delayMillis: Long,
        private val fragment: BookingSummaryFragment
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            val currentMills = SystemClock.uptimeMillis()
            val lastMills = map.getOrDefault(view.id, 0L)
            if (currentMills - lastMills > delayMillis) {
                // Like Details, this calls startEditing before leaving, then opens the change
                // screen with true.
                fragment.viewModel.startEditing()
                fragment.navController().safeNavigate(
                    BookingSummaryFragmentDirections.toChange(
                        true
                    )
                )
            }
            map[view.id] = currentMills
        }
    }

    private class PayAtCounterClickListener(
        private val map: MutableMap<Int, Long> = mutableMapOf(),
        private val delayMillis: Long,
        private val fragment: BookingSummaryFragment
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            val currentMills = SystemClock.uptimeMillis()
            val lastMills = map.getOrDefault(view.id, 0L)
            if (currentMills - lastMills > delayMillis) {
                // Counter payment creates the booking directly, with no navigation, and does not
                // disable any button.
                fragment.viewModel.createBooking(paymentType = PaymentType.COUNTER)
            }
            map[view.id] = currentMills
        }
    }

    companion object
}
