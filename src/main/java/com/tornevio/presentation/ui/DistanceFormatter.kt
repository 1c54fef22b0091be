package com.tornevio.presentation.ui

/** A route's length in km and its driving time, as one label, e.g. "585 km · 5 h 40 min". */
object DistanceFormatter {
    fun format(route: Pair<Int, String>): String = "${route.first} km · ${route.second}"
}
