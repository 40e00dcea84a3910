/*
 * Drives StripeReactModule under Robolectric the way React Native would. ReactApp builds a resumed
 * activity, loads the module through StripeReactPackage and passes results of started activities
 * back to the context, while RecordedPromise captures how each promise settles. The run creates a
 * payment method from card fields read from system properties, takes the id out of the resolved
 * map and confirms a payment with it. The confirmation's outcome comes back as an activity result,
 * so returnActivityResult runs before that outcome is printed.
 */
package com.jaltelin

import android.app.Activity
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.stripe.android.PaymentConfiguration
import java.lang.reflect.Proxy
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Plays React Native's part; see the README for its command. */
@RunWith(RobolectricTestRunner::class)
class StripeManagerExample {

    @Test
    fun run() {
        val app = ReactApp()
        val card = JavaOnlyMap.of("number", input("number", "4242424242424242"), "expMonth", input("expMonth", "12"),
            "expYear", input("expYear", "2030"), "cvc", input("cvc", "123"))
        val account = input("account", "")
        val created = RecordedPromise()
        app.module.getPaymentMethod(card, JavaOnlyMap(), account, created.promise)
        println("getPaymentMethod: ${created.settled}")

        // settled holds the method name followed by its arguments, so index 1 is the map that
        // getPaymentMethod resolved with; a rejection or an unsettled promise leaves the id empty.
        val id = (created.settled?.get(1) as? ReadableMap)?.getString("id") ?: ""
        val confirmed = RecordedPromise()
        app.module.confirmPaymentWithPaymentMethodIdWithStripeAccount(id, input("clientSecret", "pi_1_secret_1"), account, confirmed.promise)
        app.returnActivityResult()
        println("confirmPaymentWithPaymentMethodIdWithStripeAccount: ${confirmed.settled}")
    }

    /**
     * A -D system property of the same name overrides each default; the empty account default is
     * the platform's.
     */
    private fun input(name: String, default: String) = System.getProperty(name) ?: default
}

/** An app with StripeManager loaded by React Native on a resumed activity. */
class ReactApp {
    /**
     * setup() takes the activity through create, start and resume.
     */
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val context = ReactApplicationContext(activity)
    val modules = StripeReactPackage().createNativeModules(context)
    val module = modules.first { it.name == "StripeManager" } as StripeReactModule

    init {
        // Property initializers run before this block, so the module is created before the context
        // has a current activity or a publishable key is set.
        context.onHostResume(activity)
        PaymentConfiguration.init(activity, "pk_test_example")
    }

    /** Hands the activity's result, if any, to the context, as a React Native activity does. */
    fun returnActivityResult(requestCode: Int? = null) {
        // This takes and removes the next intent started for result, so each started activity is
        // handed back at most once; with none started, nothing happens.
        val started = shadowOf(activity).nextStartedActivityForResult ?: return
        // A requestCode given here replaces the started one, for example 1 instead of the code the
        // confirmation used.
        context.onActivityResult(activity, requestCode ?: started.requestCode, Activity.RESULT_OK, started.intent)
    }
}

/** A JavaScript promise: keeps the call that settled it and its arguments. */
class RecordedPromise {
    var settled: List<Any?>? = null
    /**
     * Every Promise method, resolve or any reject overload, lands here; a later call replaces the
     * earlier record, and a call without arguments records just its name.
     */
    val promise = Proxy.newProxyInstance(Promise::class.java.classLoader, arrayOf(Promise::class.java)) { _, method, args ->
        settled = listOf(method.name) + (args ?: arrayOf())
    } as Promise
}
