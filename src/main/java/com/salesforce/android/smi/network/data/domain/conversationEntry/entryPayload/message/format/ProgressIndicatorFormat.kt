package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format

import com.squareup.moshi.JsonClass

/**
 * Formats relative to MessageFormatType.ProgressIndicator
 *
 * @param formatType The format of the Progress Indicator
 */
sealed interface ProgressIndicatorFormat {
    val formatType: ProgressIndicatorFormatType

    enum class ProgressIndicatorFormatType {
        Text;

        companion object : MessageFormat.FormatType.EnumValueTypeHelper<ProgressIndicatorFormatType> {

            /**
             * Returns the enum constant with the given name
             *
             * @param name the textual value of a valid ProgressIndicatorFormatType enum
             * @return the requested enum value or null if not valid for a ProgressIndicatorFormatType enum
             */
            override fun enumValueOfOrNull(name: String): ProgressIndicatorFormatType? {
                // Matching is exact and case-sensitive, so an unknown or differently cased name
                // gives null instead of an exception.
                return values().firstOrNull { it.name == name }
            }
        }
    }

    /**
     * A format that provides a progress indicator as text.
     *
     * @param text The text of the progress indicator.
     */
    @JsonClass(generateAdapter = true)
    class Text(
        val text: String
    ) : ProgressIndicatorFormat {
        /**
         * This is fixed per subtype rather than taken from the constructor, so a Text always
         * reports Text.
         */
        override val formatType = ProgressIndicatorFormatType.Text
    }
}
