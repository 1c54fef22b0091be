// Stand-in for the Stripe SDK's models (billing): the card data taken from the card widget, the payment
// method made of it, and a payment intent's result.
package com.stripe.android.model

class PaymentMethodCreateParams(val number: String, val expiryMonth: Int, val expiryYear: Int, val cvc: String)

class PaymentMethod(val id: String?)

class PaymentIntent(val id: String?)

class PaymentIntentResult(val intent: PaymentIntent)
