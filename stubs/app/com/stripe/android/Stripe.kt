// Stand-in for the Stripe SDK (billing; the Stripe service cannot be had here): it turns a card into a
// payment method only when a test's own call has set it to pay, and answers every other card as declined.
package com.stripe.android

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.stripe.android.model.PaymentIntentResult
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams

class Stripe(context: Context, publishableKey: String) {

    /** Declined unless [approvesCards]; else a new payment method ("pm_..."). */
    fun createPaymentMethodSynchronous(paymentMethodCreateParams: PaymentMethodCreateParams): PaymentMethod {
        if (!approvesCards) throw CardDeclinedException("Your card was declined.")
        return PaymentMethod("pm_" + paymentMethodCreateParams.number.takeLast(4) + "_" + System.nanoTime())
    }

    /** No authentication screen here: nothing is started. */
    fun handleNextActionForPayment(fragment: Fragment, clientSecret: String) = Unit

    /** No authentication screen is ever started here, so no result is one of its. */
    fun isPaymentResult(requestCode: Int, data: Intent?): Boolean = false

    fun getPaymentIntentResult(requestCode: Int, data: Intent): PaymentIntentResult =
        throw IllegalStateException("no payment authentication here")

    class CardDeclinedException(message: String) : Exception(message)

    companion object {
        /** Set only by a test's own call: cards are then accepted. */
        @JvmStatic
        var approvesCards = false
    }
}
