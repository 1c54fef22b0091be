/*
 * Enumerates six keys, NONE among them, with no data attached.
 */
package com.tornevio.presentation.type

enum class DestinationKey {
    HOME, RESULT, ADD_ALERT,
    MY_DETAILS_CITY, MY_DETAILS_COUNTRY, NONE;
}
