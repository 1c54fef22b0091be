/*
 * Reads and writes ConversationEntryEventResponse as a JSON object with four required keys. The
 * two string keys share one String adapter, conversationId goes through a UUID adapter, and
 * conversationEntry is parsed and written by the adapter for
 * ConversationEntrySerializedPayloadResponse. fromJson collects values in any key order, ignores
 * unknown keys and builds the response once the object is closed. toJson writes the keys in the
 * same order as the options list.
 */
package com.salesforce.android.smi.network.internal.dto.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.UUID

/**
 * A [JsonAdapter] for [ConversationEntryEventResponse]
 */
class ConversationEntryEventResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ConversationEntryEventResponse>() {

    /**
     * selectName maps these names to 0 through 3 by position, which must match the branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "channelPlatformKey", "conversationId", "channelType", "conversationEntry"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "channelPlatformKey")
    /**
     * How a UUID appears in JSON, and what happens on a malformed value, depend on the UUID
     * adapter that this Moshi instance supplies.
     */
    private val uuidAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(), "conversationId")
    private val conversationEntrySerializedPayloadResponseAdapter: JsonAdapter<ConversationEntrySerializedPayloadResponse> =
        moshi.adapter(ConversationEntrySerializedPayloadResponse::class.java, emptySet(), "conversationEntry")

    /**
     * A null value for any known key throws immediately, and a repeated key keeps its last value.
     * An absent key throws from the constructor call below, checked in argument order, so a body
     * missing both conversationId and channelType reports conversationId.
     */
    override fun fromJson(reader: JsonReader): ConversationEntryEventResponse {
        var channelPlatformKey: String? = null
        var conversationId: UUID? = null
        var channelType: String? = null
        var conversationEntry: ConversationEntrySerializedPayloadResponse? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> channelPlatformKey = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("channelPlatformKey", "channelPlatformKey", reader)
                1 -> conversationId = uuidAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("conversationId", "conversationId", reader)
                2 -> channelType = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("channelType", "channelType", reader)
                // The whole nested value goes to the payload adapter, which consumes it and leaves
                // the reader at the next key of this object.
                3 -> conversationEntry = conversationEntrySerializedPayloadResponseAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("conversationEntry", "conversationEntry", reader)
            }
        }
        reader.endObject()

        return ConversationEntryEventResponse(
            channelPlatformKey = channelPlatformKey ?: throw Util.missingProperty("channelPlatformKey", "channelPlatformKey", reader),
            conversationId = conversationId ?: throw Util.missingProperty("conversationId", "conversationId", reader),
            channelType = channelType ?: throw Util.missingProperty("channelType", "channelType", reader),
            conversationEntry = conversationEntry ?: throw Util.missingProperty("conversationEntry", "conversationEntry", reader),
        )
    }

    override fun toJson(writer: JsonWriter, response: ConversationEntryEventResponse?) {
        if (response == null) {
            // A null response is rejected, so writing null needs the adapter wrapped with
            // nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("channelPlatformKey")
        stringAdapter.toJson(writer, response.channelPlatformKey)
        writer.name("conversationId")
        uuidAdapter.toJson(writer, response.conversationId)
        writer.name("channelType")
        stringAdapter.toJson(writer, response.channelType)
        writer.name("conversationEntry")
        conversationEntrySerializedPayloadResponseAdapter.toJson(writer, response.conversationEntry)
        writer.endObject()
    }

    /**
     * The capacity of 52 is 21 characters for "GeneratedJsonAdapter(", plus 30 for the class name,
     * plus 1 for ")".
     */
    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("ConversationEntryEventResponse").append(')')
    }
}
