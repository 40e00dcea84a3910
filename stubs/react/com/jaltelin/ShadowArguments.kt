// Stand-in for React Native's native maps, whose library can't load on the JVM: a Robolectric shadow.
package com.jaltelin

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.WritableMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(Arguments::class)
class ShadowArguments {
    companion object {
        /**
         * Gives a JavaOnlyMap where React Native gives a WritableNativeMap.
         */
        @JvmStatic
        @Implementation
        fun createMap(): WritableMap = JavaOnlyMap()
    }
}
