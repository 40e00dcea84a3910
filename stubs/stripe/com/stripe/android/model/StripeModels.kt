// Stand-ins for the Stripe Android SDK's models that StripeReactModule calls: the card a payment
// method is made from, what confirms a payment intent, and the payment intent that comes back.
package com.stripe.android.model

class PaymentMethod(val id: String?)

class PaymentMethodCreateParams private constructor(val card: Card) {

    /** Only the number is checked here; expiry and cvc are taken and not kept, as no server checks them. */
    class Card(val number: String?) {
        class Builder {
            private var number: String? = null

            fun setNumber(number: String?) = apply { this.number = number }
            fun setExpiryMonth(expiryMonth: Int?) = this
            fun setExpiryYear(expiryYear: Int?) = this
            fun setCvc(cvc: String?) = this
            fun build() = Card(number)
        }
    }

    companion object {
        @JvmStatic
        fun create(card: Card) = PaymentMethodCreateParams(card)
    }
}

class ConfirmPaymentIntentParams private constructor(
    val clientSecret: String,
    val paymentMethodId: String?,
    val paymentMethodCreateParams: PaymentMethodCreateParams?
) {
    companion object {
        @JvmStatic
        fun createWithPaymentMethodCreateParams(params: PaymentMethodCreateParams, clientSecret: String) =
            ConfirmPaymentIntentParams(clientSecret, null, params)

        @JvmStatic
        fun createWithPaymentMethodId(paymentMethodId: String, clientSecret: String) =
            ConfirmPaymentIntentParams(clientSecret, paymentMethodId, null)
    }
}

interface StripeIntent {
    enum class Status { RequiresPaymentMethod, Succeeded }
}

class PaymentIntent(val status: StripeIntent.Status, val lastPaymentError: Error?) : StripeIntent {
    class Error(val message: String?)
}
