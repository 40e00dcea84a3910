// Stand-ins for the Stripe Android SDK's models that StripeReactModule calls.
package com.stripe.android.model

class PaymentMethod(val id: String?)

class PaymentMethodCreateParams private constructor(val card: Card) {

    /** The number and expiry are checked; cvc is not kept. */
    class Card(val number: String?, val expiry: List<Int?>) {
        class Builder {
            private var number: String? = null
            private val expiry = arrayOfNulls<Int>(2)

            fun setNumber(number: String?) = apply { this.number = number }
            fun setExpiryMonth(expiryMonth: Int?) = apply { expiry[0] = expiryMonth }
            fun setExpiryYear(expiryYear: Int?) = apply { expiry[1] = expiryYear }
            fun setCvc(cvc: String?) = this
            fun build() = Card(number, expiry.toList())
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
    /**
     * Only two statuses here; the SDK's StripeIntent.Status also has others, such as
     * RequiresAction, Processing and Canceled.
     */
    enum class Status { RequiresPaymentMethod, Succeeded }
}

class PaymentIntent(val status: StripeIntent.Status, val lastPaymentError: Error?) : StripeIntent {
    class Error(val message: String?)
}
