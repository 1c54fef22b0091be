/*
 * Two categories, FULL and SLIM, with nothing else attached.
 */
package com.tornevio.presentation.type

enum class OffersCategory {
    FULL, SLIM
}
