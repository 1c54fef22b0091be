/*
 * Holds a process-wide flag that only this module's code can change.
 */
package com.moengage.capacitor

object GlobalCache {

    var lifecycleAwareCallbackEnabled: Boolean = false
        internal set
}
