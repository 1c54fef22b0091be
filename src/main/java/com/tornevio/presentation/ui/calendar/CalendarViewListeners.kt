package com.tornevio.presentation.ui.calendar

import androidx.lifecycle.LifecycleObserver

import lv.a_2

/**
 * Adds no members of its own and only combines LifecycleObserver with a_2.
 */
class CalendarViewListeners : LifecycleObserver, a_2
