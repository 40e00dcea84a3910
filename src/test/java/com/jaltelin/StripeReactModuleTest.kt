/*
 * Checks StripeReactModule against the stubbed Stripe SDK, each test on a fresh ReactApp. settle
 * runs one module call with a RecordedPromise, hands back any activity the call started, and
 * returns how the promise settled, or null if it never did. The tests cover card checks, declined
 * and approved outcomes chosen by Stripe.approvesPayments, and payment methods tied to the account
 * they were made on. They also cover rejection when there is no current activity and a promise
 * left unsettled by a foreign request code.
 */
package com.jaltelin

import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.stripe.android.Stripe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StripeReactModuleTest {

    /**
     * approvesPayments is static and outlives each test instance, so every test starts with it
     * off.
     */
    private val app = ReactApp().also { Stripe.approvesPayments = false }
    private val module = app.module
    private val card = JavaOnlyMap.of("number", "4242424242424242", "expMonth", "12", "expYear", "2030", "cvc", "123")
    private val secret = "pi_1_secret_1"
    private val success = listOf("resolve", "Success")

    /**
     * A null requestCode keeps the started activity's own code; when the call started nothing,
     * returnActivityResult returns at once.
     */
    private fun settle(requestCode: Int? = null, call: (Promise) -> Unit): List<Any?>? {
        val recorded = RecordedPromise()
        call(recorded.promise)
        app.returnActivityResult(requestCode)
        return recorded.settled
    }

    /**
     * Index 1 is the resolved map; a rejection or an unsettled promise makes this throw and fails
     * the test.
     */
    private fun paymentMethodId(account: String) =
        (settle { module.getPaymentMethod(card, JavaOnlyMap(), account, it) }!![1] as ReadableMap).getString("id")!!

    @Test
    fun packageGivesStripeManagerAndNoViews() {
        assertEquals(listOf("StripeManager"), app.modules.map { it.name })
        assertTrue(StripeReactPackage().createViewManagers(app.context).isEmpty())
    }

    @Test
    fun getPaymentMethodResolvesAnIdOnPlatformAndAccountAndRejectsNoNumber() {
        assertTrue(paymentMethodId("").startsWith("pm_"))
        assertTrue(paymentMethodId("acct_A").startsWith("pm_"))
        assertEquals("reject", settle { module.getPaymentMethod(JavaOnlyMap.of("cvc", "123"), JavaOnlyMap(), "", it) }!![0])
    }

    @Test
    fun confirmPaymentWithCardDetailsRejectsUnpaidAndResolvesPaid() {
        val call = { p: Promise -> module.confirmPaymentWithCardDetails(card, JavaOnlyMap(), secret, p) }
        // With approvals off, the stub reports status RequiresPaymentMethod with a decline message
        // and no error, and the module turns that into this rejection.
        assertEquals(listOf("reject", "ErrorCode", "Error: Your card was declined."), settle(call = call))
        Stripe.approvesPayments = true
        assertEquals(success, settle(call = call))
    }

    @Test
    fun confirmWithPaymentMethodIdKeepsEachPaymentMethodOnItsAccount() {
        Stripe.approvesPayments = true
        val onA = paymentMethodId("acct_A")
        val onPlatform = paymentMethodId("")
        assertEquals(success, settle { module.confirmPaymentWithPaymentMethodIdWithStripeAccount(onA, secret, "acct_A", it) })
        // onA was made on acct_A, so confirming without an account finds no such method, and the
        // rejection carries the stub's exception at index 1.
        val rejected = settle { module.confirmPaymentWithPaymentMethodId(onA, secret, it) }!!
        assertEquals("No such PaymentMethod: '$onA'", (rejected[1] as Exception).message)
        assertEquals(success, settle { module.confirmPaymentWithPaymentMethodId(onPlatform, secret, it) })
    }

    @Test
    fun badExpiryOrNoActivityRejectsTheCall() {
        Stripe.approvesPayments = true
        // card is a per-instance field, so this change stays in this test; a month that is not a
        // number must reject.
        card.putString("expMonth", "1x")
        assertEquals("reject", settle { module.confirmPaymentWithCardDetails(card, JavaOnlyMap(), secret, it) }!![0])
        // Once there is no current activity, both kinds of confirmation reject.
        app.context.onHostDestroy()
        assertEquals("reject", settle { module.confirmPaymentWithCardDetails(card, JavaOnlyMap(), secret, it) }!![0])
        assertEquals("reject", settle { module.confirmPaymentWithPaymentMethodId("pm_1", secret, it) }!![0])
    }

    @Test
    fun activityResultWithAnotherRequestCodeLeavesThePromiseUnsettled() {
        // Request code 1 differs from the stub's, so onPaymentResult returns false and the promise
        // stays unsettled; the inner paymentMethodId call settles on its own before confirmation
        // starts.
        assertNull(settle(requestCode = 1) { module.confirmPaymentWithPaymentMethodId(paymentMethodId(""), secret, it) })
    }
}
