/*
 * Shows a non-cancelable card-payment dialog whose pay button is enabled only while the card input
 * reports a valid card. Listeners are bound in onStart against the dialog's bound layout. The
 * close button posts a fragment result before dismissing. The pay button starts creating a payment
 * method through the Stripe manager in the dialog's lifecycle scope, then dismisses. Both buttons
 * ignore rapid repeat clicks, timed per view id.
 */
package com.tornevio.presentation.components.summary.dialog

import android.os.Bundle
import android.os.SystemClock
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.tornevio.R
import com.tornevio.databinding.DialogPaymentBinding
import base.InfoDialog
import kotlinx.coroutines.launch
import payment.StripeManager

class PaymentDialog(private val stripeManager: StripeManager): InfoDialog() {

    companion object

    private val binding by viewBinding(DialogPaymentBinding::bind, R.id.container_payment)

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        val builder = MaterialAlertDialogBuilder(requireContext())
            .setView(R.layout.dialog_payment)
        val dialog = builder.create()
        // Back presses and outside touches do not dismiss the dialog, so the close and pay buttons
        // are the only ways out.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setBackgroundDrawableResource(R.drawable.bg_cancel_form)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so listeners are rebound and the click-time maps begin empty each
        // time.
        bindClickListeners()
    }

    private fun bindClickListeners() {
        with(binding) {
            // Clicks within 400 ms of the previous one are ignored.
            val closeClickTimes = LinkedHashMap<Int, Long>()
            imageClose.setOnClickListener { view ->
                val uptimeMillis = SystemClock.uptimeMillis()
                // Example: clicks at 1000 and 1300 ms differ by 300, so the second click is
                // ignored; its time is still stored, so a third click at 1650 is ignored too.
                if (uptimeMillis - closeClickTimes.getOrDefault(view.id, 0L) > 400L) {
                    this@PaymentDialog.setFragmentResult(
                        "action_dialog_close_key",
                        bundleOf("action_dialog_close_result_key" to true)
                    )
                    this@PaymentDialog.dismiss()
                }
                closeClickTimes[view.id] = uptimeMillis
            }

            // Clicks within 2000 ms of the previous one are ignored.
            val payClickTimes = LinkedHashMap<Int, Long>()
            buttonPay.setOnClickListener { view ->
                val uptimeMillis = SystemClock.uptimeMillis()
                if (uptimeMillis - payClickTimes.getOrDefault(view.id, 0L) > 2000L) {
                    lifecycleScope.launch {
                        // With an incomplete card the params are null and no payment method is
                        // created.
                        cardInput.paymentMethodCreateParams?.let { stripeManager.createPaymentMethod(it) }
                    }
                    this@PaymentDialog.dismiss()
                }
                payClickTimes[view.id] = uptimeMillis
            }

            cardInput.postalCodeEnabled = false
            cardInput.setCardValidCallback { isValid, _ ->
                onCardValidChanged(this, isValid)
            }
        }

    }

    private fun onCardValidChanged(
        binding: DialogPaymentBinding,
        isValid: Boolean
    ) {
        binding.buttonPay.isEnabled = isValid
    }
}
