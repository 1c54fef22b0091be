/*
 * Builds the deductible screen's list once, at construction, from the given descriptions, as a
 * flow that emits it a single time.
 */
package com.tornevio.presentation.components.options.deductible

import androidx.lifecycle.ViewModel
import com.tornevio.domain.model.DamageDescriptionModel
import com.tornevio.domain.model.DamageDescriptionsList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/** The options of [params] explained: each insurance with its deductible, each product with what it covers. */
class DeductibleOptionsViewModel(params: DamageDescriptionsList) : ViewModel() {

    /**
     * Rows come in this order: insurances with their deductible, then insurance products,
     * products, then fuel; null product lists count as empty.
     */
    val deductibleItems: Flow<List<DamageDescriptionModel>> = flowOf(
        params.insurances.map { DamageDescriptionModel("${it.description} · ${it.price}", it.deductible) } +
            (params.insuranceProducts.orEmpty() + params.products.orEmpty()).map { DamageDescriptionModel("${it.name} · ${it.price}", it.description) } +
            params.fuel.map { DamageDescriptionModel("${it.name} · ${it.price}", it.description) }
    )
}
