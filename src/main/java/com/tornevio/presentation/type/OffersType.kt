/*
 * Six offer types, OFFER_TYPE_NONE among them, with no data.
 */
package com.tornevio.presentation.type

enum class OffersType {
    OFFER_TYPE_1_EURO, OFFER_TYPE_SPECIAL, OFFER_TYPE_FUTURE,
    OFFER_TYPE_STANDARD, OFFER_TYPE_EXPRESS, OFFER_TYPE_NONE

}
