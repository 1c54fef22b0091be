/*
 * Shows a trip's payment summary and lets the user ask for a copy of the invoice. The presenter is
 * injected with the trip from the navigation arguments. After the views are set up, two presenter
 * flows are collected. Non-null payment models fill the two summary text views, and each
 * invoice-sent event opens a confirmation dialog. The send button forwards clicks to the
 * presenter's sendInvoiceCopy, with repeated clicks on the same view throttled.
 */
package com.tornevio.presentation.components.trips.payment

import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.ViewBindingProperty
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentPaymentBinding
import com.tornevio.domain.model.PaymentModel
import config.ConfigInstaller
import config.HostConfig
import extensions.collectIn
import kotlinx.coroutines.flow.filterNotNull
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import payment.PaymentPresenter

class PaymentFragment : BaseFragment<PaymentPresenter>(R.layout.fragment_payment, PaymentPresenter::class) {
    private val bindingDelegate: ViewBindingProperty<PaymentFragment, FragmentPaymentBinding> =
        viewBinding(FragmentPaymentBinding::bind)
    private val binding: FragmentPaymentBinding by bindingDelegate
    private val argsDelegate = navArgs<PaymentFragmentArgs>()

    private val args: PaymentFragmentArgs by argsDelegate
    /**
     * The trip argument becomes the presenter's injection parameter, so resolving the lazy
     * viewModel also reads the navigation arguments.
     */
    override val viewModel: PaymentPresenter by inject(parameters = { parametersOf(args.trip) })

    init {
        ConfigInstaller(this, HostConfig.Builder().apply { setEnabled(true) }.build())
    }

    override fun setupViews() = with(binding) {
        sendCopyInvoice.text = getString(R.string.my_trips_payment_info_send_copy_invoice)

        // Clicks on the same view within 400 ms of the previous one are ignored
        val lastClickTimes = LinkedHashMap<Int, Long>()
        // The timestamp map is created inside setupViews, so the throttle state starts empty each
        // time the views are set up.
        sendCopyInvoice.setOnClickListener { view ->
            val uptimeMillis = SystemClock.uptimeMillis()
            // The first click finds no entry and compares against 0, so it passes. A click at
            // uptime 1300 after one at 1000 gives 300, which is not above 400, so it is ignored.
            if (uptimeMillis - lastClickTimes.getOrDefault(view.id, 0L) > 400L) {
                viewModel.sendInvoiceCopy()
            }
            // The time is stored even for ignored clicks, so taps spaced 300 ms apart keep
            // resetting the window and none after the first gets through.
            lastClickTimes[view.id] = uptimeMillis
        }
    }

    override fun observeData() {
        lifecycleScope.collectIn(viewModel.paymentData().filterNotNull(), ::populateData)
    }

    override fun observeEvents() {
        lifecycleScope.collectIn(viewModel.invoiceSentEvents(), ::showDialog)
    }

    private fun populateData(paymentModel: PaymentModel) {
        binding.firstSummaryValueTv.text = paymentModel.firstSummaryValue
        binding.secondSummaryValueTv.text = paymentModel.secondSummaryValue
    }

    /**
     * The Unit payload carries nothing. Each emission shows one success dialog on the child
     * fragment manager, and its confirm action does nothing.
     */
    private fun showDialog(response: Unit) {
        PaymentDialogFactory.newInstance(
            title = R.string.my_trips_invoice_confirmation,
            text = R.string.my_trips_invoice_confirmation_text,
            confirmButtonTitle = R.string.my_trips_invoice_confirmation_cta,
            imageResId = R.drawable.ic_success,
            centerText = true,
            confirmationAction = {}).show(childFragmentManager)
    }
}
