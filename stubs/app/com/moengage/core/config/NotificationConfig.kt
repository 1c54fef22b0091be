// Stand-in for the MoEngage SDK (not served here): the notification icons it is given.
package com.moengage.core.config

class NotificationConfig(val smallIcon: Int, val largeIcon: Int)
