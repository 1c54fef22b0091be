/*
 * Trip states keyed by display text; lookup is exact and case-sensitive, so "Cancelled" matches
 * CANCELED but "pending" gives null.
 */
package com.tornevio.domain.type

enum class TripStatus(val type: String) {
    PENDING("Pending"),
    COMPLETED("Completed"),
    CANCELED("Cancelled"),
    UPCOMING("Upcoming");

    companion object {
        fun fromType(type: String?): TripStatus? = values().firstOrNull { it.type == type }
    }
}
