// Stand-in for the Stripe Android SDK's PaymentConfiguration: keeps the publishable key that the app gives.
package com.stripe.android

import android.content.Context

class PaymentConfiguration private constructor(val publishableKey: String) {

    companion object {
        private var instance: PaymentConfiguration? = null

        @JvmStatic
        fun init(context: Context, publishableKey: String) {
            instance = PaymentConfiguration(publishableKey)
        }

        @JvmStatic
        fun getInstance(context: Context) =
            instance ?: throw IllegalStateException("PaymentConfiguration was not initialized")
    }
}
