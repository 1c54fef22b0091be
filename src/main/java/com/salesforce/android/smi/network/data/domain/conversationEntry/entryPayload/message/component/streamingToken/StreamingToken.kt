/*
 * Defines the two kinds of streaming token: a message token carrying a piece of streamed text, and
 * a validation token carrying a validation result. Both target a message by its identifier and
 * carry a sequence number and a timestamp. Each kind sets its own tokenType.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.streamingToken

import com.squareup.moshi.JsonClass

sealed interface StreamingToken : AbstractStreamingToken {

    override val timestamp: Long

    override val tokenType: StreamingTokenType

    /**
     * Order id.
     */
    override val sequenceNumber: Int

    /**
     * Reports whether the streamed content for targetMessageIdentifier passed validation, and why.
     */
    @JsonClass(generateAdapter = true)
    data class StreamingTokenValidation(
        override val sequenceNumber: Int,
        override val timestamp: Long,
        val targetMessageIdentifier: String,
        val result: StreamingTokenValidationResult,
    ) : StreamingToken {
        /**
         * Set by the class rather than read from the constructor, so the type always matches the
         * subclass that was built.
         */
        override val tokenType = StreamingTokenType.StreamingTokenValidation
    }

    /**
     * Carries one streamed piece of text for the message named by targetMessageIdentifier.
     */
    @JsonClass(generateAdapter = true)
    data class MessageStreamingToken(
        override val sequenceNumber: Int,
        override val timestamp: Long,
        val targetMessageIdentifier: String,
        val token: StreamingTokenMessageFormat,
    ) : StreamingToken {
        /**
         * Fixed per subclass, like the validation token's type.
         */
        override val tokenType = StreamingTokenType.MessageStreamingToken
    }
}
