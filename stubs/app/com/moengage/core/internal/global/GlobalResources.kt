// Stand-in for the MoEngage SDK (not served here): the SDK's background executor.
package com.moengage.core.internal.global

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object GlobalResources {
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
}
