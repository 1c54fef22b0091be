// Stand-in for the MoEngage SDK (not served here): whether the SDK is on.
package com.moengage.core.model

enum class SdkState { ENABLED, DISABLED }
