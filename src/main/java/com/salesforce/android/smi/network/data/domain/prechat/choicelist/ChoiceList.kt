/*
 * A choice list: an id plus its values, with an empty list when no values are supplied.
 */
package com.salesforce.android.smi.network.data.domain.prechat.choicelist

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChoiceList(
    val choiceListId: String,
    val choiceListValues: List<ChoiceListValue> = emptyList()
)
