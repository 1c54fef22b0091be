/*
 * Holds the outcome of validating streamed content: a required flag and an optional reason.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.streamingToken

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StreamingTokenValidationResult(
    val valid: Boolean,
    val reason: String? = null,
) {
    /**
     * For example, valid false with no reason prints "valid: false, reason: null".
     */
    override fun toString(): String = "valid: $valid, reason: $reason"
}
