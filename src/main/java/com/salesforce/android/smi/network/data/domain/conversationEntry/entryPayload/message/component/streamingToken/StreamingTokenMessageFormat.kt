/*
 * Restricts streamed token content to formats that are also message formats. Its only
 * implementation reuses the static text format.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.streamingToken

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.MessageFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.StaticContentFormat
import com.squareup.moshi.JsonClass

sealed interface StreamingTokenMessageFormat {
    val formatType: MessageFormat.FormatType

    /**
     * Passes text up to TextFormat and takes formatType from it, since this class declares neither
     * itself.
     */
    @JsonClass(generateAdapter = true)
    class StreamingTextFormat(text: String): StaticContentFormat.TextFormat(text), StreamingTokenMessageFormat
}
