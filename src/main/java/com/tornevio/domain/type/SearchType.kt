/*
 * Names the two kinds of place a search can target.
 */
package com.tornevio.domain.type

enum class SearchType {
    CITY,
    COUNTRY
}
