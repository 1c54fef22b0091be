package com.tornevio.presentation.components.trips.deductible

/** The deductible of a trip: what applies, and how much for each kind of cover. */
data class DeductibleModel(val subtitle: String, val infoMessage: String, val options: Options) {

    data class Options(val forNonAllInclusive: String?, val forAllInclusive: String?, val theftProtection: String?)
}
