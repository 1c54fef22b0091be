// Stand-in for the Stripe SDK's card field (billing): number, expiry (MM/YY) and CVC fields; the card is
// valid with a number that passes the Luhn check, an expiry not past and a 3 or 4 digit CVC.
package com.stripe.android.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import com.stripe.android.model.PaymentMethodCreateParams
import java.time.YearMonth

class CardInputWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val number = field("Card number")
    private val expiry = field("MM/YY")
    private val cvc = field("CVC")
    private var callback: CardValidCallback? = null

    /**
     * Ignored: no postal code field is shown, unlike Stripe's widget, which shows one while this
     * is true.
     */
    var postalCodeEnabled: Boolean = true

    init {
        orientation = VERTICAL
    }

    private fun field(hint: String) = EditText(context).also {
        it.hint = hint
        it.contentDescription = hint
        it.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = notifyValidity()
        })
        addView(it)
    }

    fun setCardValidCallback(callback: CardValidCallback?) {
        this.callback = callback
        notifyValidity()
    }

    /** The card, or null while it is not valid. */
    val paymentMethodCreateParams: PaymentMethodCreateParams?
        get() {
            val digits = number.text.toString().filter(Char::isDigit)
            val month = expiry.text.toString().substringBefore("/").trim().toIntOrNull()
            val year = expiry.text.toString().substringAfter("/", "").trim().toIntOrNull()?.plus(2000)
            val code = cvc.text.toString().trim()
            val luhn = digits.reversed().mapIndexed { i, c -> (c - '0').let { if (i % 2 == 1) (it * 2).let { d -> if (d > 9) d - 9 else d } else it } }.sum() % 10 == 0
            if (digits.length !in 13..19 || !luhn || month == null || month !in 1..12 || year == null) return null
            if (YearMonth.of(year, month).isBefore(YearMonth.now()) || code.length !in 3..4 || !code.all(Char::isDigit)) return null
            return PaymentMethodCreateParams(digits, month, year, code)
        }

    private fun notifyValidity() {
        val valid = paymentMethodCreateParams != null
        // Any invalid card is reported as an invalid Number field, whichever field is wrong,
        // unlike Stripe's widget, which names the failing fields.
        callback?.onInputChanged(valid, if (valid) emptySet() else setOf(CardValidCallback.Fields.Number))
    }
}

fun interface CardValidCallback {
    fun onInputChanged(isValid: Boolean, invalidFields: Set<Fields>)

    enum class Fields { Number, Expiry, Cvc, Postal }
}
