/*
 * Sorts trips as past or future, with NONE for neither.
 */
package com.tornevio.domain.type

enum class TripType {
    PAST,
    FUTURE,
    NONE
}
