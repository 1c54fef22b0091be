package payment

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.stripe.android.Stripe
import com.stripe.android.model.PaymentMethodCreateParams
import com.tornevio.R
import com.tornevio.domain.model.CheckPaymentResponse
import com.tornevio.domain.model.StripeResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The card payments through Stripe: a card made a payment method, a payment that asks for authentication
 * handed to Stripe, and its result; each outcome comes out of [paymentResults]. One instance serves the
 * summary and the card dialog, and its work outlives the dialog that starts it.
 */
class StripeManager(context: Context) {

    private val stripe = Stripe(context, context.getString(R.string.stripe_publishable_key))
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val results = MutableSharedFlow<StripeResult>(extraBufferCapacity = 1)

    fun paymentResults(): Flow<StripeResult> = results

    fun createPaymentMethod(params: PaymentMethodCreateParams) {
        scope.launch {
            results.emit(
                try {
                    StripeResult.SuccessPayment(withContext(Dispatchers.IO) { stripe.createPaymentMethodSynchronous(params) }.id)
                } catch (e: Exception) {
                    StripeResult.Error(e.message)
                }
            )
        }
    }

    /** A payment the server could not complete alone: Stripe asks the user to authenticate it. */
    fun authenticatePayment(fragment: Fragment, payment: CheckPaymentResponse) {
        payment.paymentIntentClientSecret?.let { stripe.handleNextActionForPayment(fragment, it) }
    }

    suspend fun handleResult(requestCode: Int, data: Intent?) {
        if (data == null || !stripe.isPaymentResult(requestCode, data)) return
        results.emit(
            try {
                StripeResult.SuccessIntent(stripe.getPaymentIntentResult(requestCode, data).intent.id)
            } catch (e: Exception) {
                StripeResult.Error(e.message)
            }
        )
    }
}
