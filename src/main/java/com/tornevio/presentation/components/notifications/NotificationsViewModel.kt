package com.tornevio.presentation.components.notifications

import androidx.lifecycle.ViewModel
import com.tornevio.domain.model.NotificationModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import logging.Logger
import repositories.Repository

/** The user's new trips, read from the backend on each collection. */
class NotificationsViewModel(private val repository: Repository) : ViewModel() {

    /** The unique trips, then one item per route with several trips, which holds them; none when the call fails. */
    fun getNotificationsFlow(): Flow<List<NotificationModel>> = flow {
        val response = runCatching { repository.notifications() }
            .onFailure { Logger.log("Notifications: ${it.localizedMessage}") }.getOrNull()
        emit(response?.offersUnique.orEmpty() + response?.groupedOffersByName.orEmpty().values.map { trips ->
            trips.first().copy(groupedTrips = trips, groupedTrip = true)
        })
    }
}
