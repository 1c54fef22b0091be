package com.tornevio.presentation.ui.calendar

import androidx.lifecycle.LifecycleObserver

import org.koin.core.component.KoinComponent

/**
 * Adds no members of its own and only combines LifecycleObserver with KoinComponent.
 */
class CalendarViewListeners : LifecycleObserver, KoinComponent
