/*
 * Registers the Stripe bridge with React Native: the package supplies one new StripeReactModule
 * per React context and contributes no view managers.
 */
package com.jaltelin

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import java.util.ArrayList
import java.util.Collections

class StripeReactPackage : ReactPackage {
	override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        val modules = ArrayList<NativeModule>()
        modules.add(StripeReactModule(reactContext))
        return modules
	}

	/**
	 * An empty list, since this package adds native methods only and no UI components.
	 */
	override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
		return Collections.emptyList()
	}
}
