/*
 * Gives each of its two entries a hint string resource id.
 */
package com.tornevio.presentation.type

import com.tornevio.R

enum class DestinationType(val hintResId: Int) {
    DEPARTURE(R.string.departure_city),
    DESTINATION(R.string.destination_city)
}
