// Stand-in for the Stripe Android SDK's Stripe client and callbacks; Stripe's servers are out of reach.
package com.stripe.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import com.stripe.android.model.StripeIntent.Status
import java.util.UUID

class Stripe @JvmOverloads constructor(context: Context, publishableKey: String, private val stripeAccountId: String? = null) {

    fun createPaymentMethod(params: PaymentMethodCreateParams, callback: ApiResultCallback<PaymentMethod>) {
        val error = cardError(params)
        if (error != null) return callback.onError(IllegalArgumentException(error))
        // Makes the id locally and calls back at once, whereas the Stripe SDK creates the
        // PaymentMethod through Stripe's API and calls back later.
        val id = "pm_" + UUID.randomUUID().toString().replace("-", "")
        accountOfPaymentMethod[id] = stripeAccountId
        callback.onSuccess(PaymentMethod(id))
    }

    /** Opens the confirmation step on the activity; its outcome comes back as the activity's result. */
    fun confirmPayment(activity: Activity, params: ConfirmPaymentIntentParams) {
        val id = params.paymentMethodId
        val error = when {
            id == null -> cardError(params.paymentMethodCreateParams!!)
            accountOfPaymentMethod.containsKey(id) && accountOfPaymentMethod[id] == stripeAccountId -> null
            else -> "No such PaymentMethod: '$id'"
        }
        // The outcome here comes from approvesPayments, which the SDK lacks, rather than from
        // Stripe's servers.
        val status = if (approvesPayments) Status.Succeeded else Status.RequiresPaymentMethod
        activity.startActivityForResult(Intent("com.stripe.android.CONFIRM_PAYMENT").putExtra("error", error)
            .putExtra("status", status.name), PAYMENT_REQUEST_CODE)
    }

    fun onPaymentResult(requestCode: Int, data: Intent?, callback: ApiResultCallback<PaymentIntentResult>): Boolean {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null) return false
        val status = Status.valueOf(data.getStringExtra("status")!!)
        val decline = if (status == Status.Succeeded) null else PaymentIntent.Error("Your card was declined.")
        val error = data.getStringExtra("error")
        if (error != null) callback.onError(IllegalArgumentException(error))
        else callback.onSuccess(PaymentIntentResult(PaymentIntent(status, decline)))
        return true
    }

    private fun cardError(params: PaymentMethodCreateParams) = when {
        params.card.number.isNullOrEmpty() -> "A card number is required"
        null in params.card.expiry -> "A card expiry is required"
        else -> null
    }

    companion object {
        private const val PAYMENT_REQUEST_CODE = 50000

        /** Each payment method's account; null for the platform. */
        private val accountOfPaymentMethod = HashMap<String, String?>()

        /** Off: every payment is declined. */
        @JvmStatic
        var approvesPayments = false
    }
}

interface ApiResultCallback<in ResultType> {
    fun onSuccess(result: ResultType)
    fun onError(e: Exception)
}

class PaymentIntentResult(val intent: PaymentIntent)
