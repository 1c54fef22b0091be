/*
 * Lists the filter kinds, each mapped to a fixed list of numeric ids.
 */
package com.tornevio.presentation.components.filter

enum class Filters {
  OneEuroOffer,
  ShowSpecials,
  FuelInclusiveOnly,
  CarOnly,
  ElectricCarOnly,
  CamperVanOnly,
  TransporterOrSimilar;

  /**
   * Lists can overlap; id 1 appears under three constants.
   */
  fun getFilterIds(): List<Int> =
    when (this) {
      OneEuroOffer -> listOf(0, 1, 3, 4, 5)
      ShowSpecials -> listOf(8)
      FuelInclusiveOnly -> listOf(1, 2, 3, 5)
      CarOnly -> listOf(0)
      ElectricCarOnly -> listOf(2)
      CamperVanOnly -> listOf(5)
      TransporterOrSimilar -> listOf(1)
    }
}
