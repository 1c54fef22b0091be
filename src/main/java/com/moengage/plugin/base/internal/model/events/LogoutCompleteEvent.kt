/*
 * Event carrying the account meta of a finished logout; the caller supplies its type, and toString
 * shows only the account meta.
 */
package com.moengage.plugin.base.internal.model.events

import com.moengage.core.model.AccountMeta

internal class LogoutCompleteEvent(eventType: EventType, val accountMeta: AccountMeta) :
    Event(eventType) {

    override fun toString(): String = "LogoutCompleteEvent(accountMeta=$accountMeta)"
}
