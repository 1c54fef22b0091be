package com.salesforce.android.smi.network.internal.dto.request.acknowledgement

import com.squareup.moshi.JsonClass
import java.util.UUID

/**
 * A simple DTO for read acknowledgements.
 */
@JsonClass(generateAdapter = true)
internal class ReadAcknowledgeEntriesRequest(
    conversationEntryId: String,
    conversationId: UUID? = null
) : AcknowledgementEntry(
    conversationEntryId = conversationEntryId,
    conversationId = conversationId
)
