/*
 * Defines the format of a reply to a choices message, where the only kind, Selections, carries the
 * options the user picked.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.squareup.moshi.JsonClass

sealed interface ChoicesResponseFormat : MessageFormat {
    val formatType: ChoicesResponseFormatType

    /**
     * Each constant's name doubles as the text looked up when a format type is parsed by name.
     */
    enum class ChoicesResponseFormatType : MessageFormat.FormatType {
        Selections;

        companion object : MessageFormat.FormatType.EnumValueTypeHelper<ChoicesResponseFormatType> {
            // Returns the constant with the given name, or null when there is none
            override fun enumValueOfOrNull(name: String): ChoicesResponseFormatType? =
                values().firstOrNull { it.name == name }
        }
    }

    @JsonClass(generateAdapter = true)
    class ChoicesResponseSelectionsFormat(
        val selectedOptions: List<OptionItem.SelectionsOptionItem>
    ) : ChoicesResponseFormat {
        /**
         * Fixed for every instance and not a constructor parameter, so it is not part of the JSON
         * object.
         */
        override val formatType = ChoicesResponseFormatType.Selections
    }
}
