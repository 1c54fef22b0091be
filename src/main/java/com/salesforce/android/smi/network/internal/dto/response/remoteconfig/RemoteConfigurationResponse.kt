/*
 * Wraps a parsed remote configuration and its timestamp. It stores a copy stamped with that
 * timestamp, then adjusts the first form in that copy: each choice list field gets its matching
 * choice list, and hidden fields are flagged as hidden.
 */
package com.salesforce.android.smi.network.internal.dto.response.remoteconfig

import com.salesforce.android.smi.network.data.domain.prechat.choicelist.ChoiceListField
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RemoteConfigurationResponse(
    embeddedServiceConfig: RemoteConfiguration,
    val timestamp: Long,
) {
    /**
     * The adjustments run once, at construction, so both JSON reading and direct construction
     * produce a configuration that is already patched.
     */
    val embeddedServiceConfig: RemoteConfiguration =
        embeddedServiceConfig.copy(timestamp = timestamp).apply {
            /**
             * Update the ChoiceListField with the appropriate ChoiceList from the configuration.
             */
            val choiceListConfiguration = choiceListConfiguration
            // Only the first form is visited. If the configuration is null or no id matches, the
            // field keeps its current choice list. When several lists share an id, the first match
            // wins.
            forms
                .firstOrNull()
                ?.formFields
                ?.filterIsInstance<ChoiceListField>()
                ?.forEach { formField ->
                    choiceListConfiguration
                        ?.choiceList
                        ?.firstOrNull { it.choiceListId == formField.choiceListId }
                        ?.let { formField.choiceList = it }
                }

            /**
             * Mark every hidden form field as hidden.
             */
            forms
                .firstOrNull()
                ?.hiddenFormFields
                ?.forEach { formField -> formField.hidden = true }
        }
}
