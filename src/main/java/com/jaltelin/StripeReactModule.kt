/*
 * Bridges card payments from React Native JavaScript to the Stripe Android SDK, exposed under the
 * name "StripeManager". Each entry point builds a fresh Stripe client from the app's
 * PaymentConfiguration publishable key, optionally tied to a connected account. getPaymentMethod
 * settles its promise directly in the createPaymentMethod callback. The confirm methods instead
 * store their promise in promiseResult and start Stripe's confirmation, whose outcome arrives
 * later through the activity listener. That listener relies on the stripe field still holding the
 * client that started the confirmation.
 */
package com.jaltelin

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentConfiguration
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import com.stripe.android.model.StripeIntent

class StripeReactModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * Replaced on every bridge call; the activity listener reads whichever client was created
     * last.
     */
    private var stripe: Stripe? = null
    /**
     * Promise of the pending confirmation, settled by the activity listener; a newer confirm call
     * overwrites it.
     */
    private var promiseResult: Promise? = null
    /**
     * Account id of the last call made for a connected account, or null; the listener resets it
     * once a confirmation finishes, whether it succeeded or failed.
     */
    private var connectedAccount: String? = null

    /**
     * Stripe's confirmation completes through an activity result, so every result the host
     * activity receives is handed to the current client's onPaymentResult, which calls back with
     * the payment intent or an error; nothing happens while no client exists yet.
     */
    private val activityEventListener = object : BaseActivityEventListener() {
        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, intent: Intent?) {
            super.onActivityResult(activity, requestCode, resultCode, intent)
            stripe?.onPaymentResult(requestCode, intent, object : ApiResultCallback<PaymentIntentResult> {
                override fun onSuccess(result: PaymentIntentResult) {
                    val paymentIntent = result.intent
                    val status = paymentIntent.status
                    connectedAccount = null
                    // Only the Succeeded status resolves; any other status rejects with the
                    // intent's last error message, or an empty message when there is none.
                    if (status == StripeIntent.Status.Succeeded) promiseResult?.resolve("Success")
                    else promiseResult?.reject("ErrorCode","Error: ${paymentIntent.lastPaymentError?.message ?: ""}")

                }

                override fun onError(e: Exception) {
                    connectedAccount = null
                    promiseResult?.reject(e)
                }
            })
        }
    }

    /**
     * Registered once per module instance so confirmation results reach the listener above.
     */
    init {
        reactContext.addActivityEventListener(activityEventListener)
    }



    @ReactMethod
    fun confirmPaymentWithCardDetails(cardInfo: ReadableMap , billingInfo: ReadableMap, clientSecret: String, promise: Promise) {
            // Saved before anything can fail so the listener can settle this call once Stripe
            // reports back.
            promiseResult = promise
               // Create card parameter object from card information
               val number = getMapStringValueOrNull(cardInfo, "number")
               val expMonth = getMapStringValueOrNull(cardInfo, "expMonth")
               val expYear = getMapStringValueOrNull(cardInfo, "expYear")
               val cvc = getMapStringValueOrNull(cardInfo, "cvc")

                // Expiry strings become Ints via toIntOrNull, so "07" gives 7 while "2x" gives
                // null and leaves that field unset instead of throwing.
                val cardParams = PaymentMethodCreateParams.Card.Builder()
                   .setNumber(number)
                   .setExpiryMonth(expMonth?.toIntOrNull())
                   .setExpiryYear(expYear?.toIntOrNull())
                   .setCvc(cvc)
                   .build()
               val paymentMethodParams = PaymentMethodCreateParams.create(cardParams)
               val confirmParams = ConfirmPaymentIntentParams.createWithPaymentMethodCreateParams(
                   paymentMethodParams,
                   clientSecret
               )

                // Built without an account id, so this confirmation runs against the platform
                // account.
                stripe = Stripe(reactApplicationContext,PaymentConfiguration.getInstance(reactApplicationContext).publishableKey)
                // With no foreground activity the promise is rejected and the method returns
                // before confirmation starts; the client assigned above still stays in the field.
                stripe?.confirmPayment(reactApplicationContext.currentActivity ?: return promise.reject("ErrorCode", "Error: no current activity"),confirmParams)
           }

    @ReactMethod
    fun getPaymentMethod(cardInfo: ReadableMap, billingInfo: ReadableMap, stripeAccount: String, promise: Promise) {
        // Create card parameter object from card information
        val number = getMapStringValueOrNull(cardInfo, "number")
        val expMonth = getMapStringValueOrNull(cardInfo, "expMonth")
        val expYear = getMapStringValueOrNull(cardInfo, "expYear")
        val cvc =  getMapStringValueOrNull(cardInfo, "cvc")

        val cardParams = PaymentMethodCreateParams.Card.Builder()
            .setNumber(number)
            .setExpiryMonth(expMonth?.toIntOrNull())
            .setExpiryYear(expYear?.toIntOrNull())
            .setCvc(cvc)
            .build()
        val paymentMethodParams = PaymentMethodCreateParams.create(cardParams)
        
        // An empty stripeAccount selects the platform account; any other value makes the client
        // act on that connected account.
        if(stripeAccount == ""){
            stripe = Stripe(reactApplicationContext,
                PaymentConfiguration.getInstance(reactApplicationContext).publishableKey)
        } else {
            connectedAccount = stripeAccount
            stripe = Stripe(reactApplicationContext,
                PaymentConfiguration.getInstance(reactApplicationContext).publishableKey,stripeAccount)
        }
            
        stripe?.createPaymentMethod(
            paymentMethodParams,
            object : ApiResultCallback<PaymentMethod> {
                // Only the new payment method's id is sent back to JavaScript, as a map with a
                // single "id" entry.
                override fun onSuccess(pm: PaymentMethod) {
                    val result = Arguments.createMap()
                    result.putString("id",pm.id)
                    promise.resolve(result)
                }
                // If the fetch data operation fails we pass an error to the Promise.
                override fun onError(e: Exception) {
                    promise.reject(e)
                }
            })  
    }

    @ReactMethod
    fun confirmPaymentWithPaymentMethodIdWithStripeAccount(paymentMethodId: String, clientSecret: String, stripeAccount: String, promise: Promise) {
        promiseResult = promise
        val confirmParams = ConfirmPaymentIntentParams.createWithPaymentMethodId(paymentMethodId,clientSecret)
        // The empty string is mapped to null so the client is created without a connected account.
        connectedAccount = if(stripeAccount == "") null else stripeAccount
        stripe = Stripe(reactApplicationContext,PaymentConfiguration.getInstance(reactApplicationContext).publishableKey,connectedAccount)
        stripe?.confirmPayment(reactApplicationContext.currentActivity ?: return promise.reject("ErrorCode", "Error: no current activity"),confirmParams)
    }

    @ReactMethod
    fun confirmPaymentWithPaymentMethodId(paymentMethodId: String, clientSecret: String, promise: Promise) {
        // Passing "" routes this through the shared path with no connected account.
        confirmPaymentWithPaymentMethodIdWithStripeAccount(paymentMethodId,clientSecret,"",promise)

    }

    /**
     * Absent keys give null, which the card builder then receives for that field.
     */
    private fun getMapStringValueOrNull(map: ReadableMap, key: String): String? {
        return if (map.hasKey(key))
            map.getString(key)
        else
            null
    }

    /**
     * The name JavaScript uses to look this module up among the native modules.
     */
    override fun getName(): String {
        return "StripeManager"
    }
}
