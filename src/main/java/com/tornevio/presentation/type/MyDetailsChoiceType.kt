/*
 * Two choices, City and Country, with no data or behaviour.
 */
package com.tornevio.presentation.type

enum class MyDetailsChoiceType {
    City, Country
}
