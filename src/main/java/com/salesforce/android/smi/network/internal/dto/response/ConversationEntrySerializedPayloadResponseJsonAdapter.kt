/*
 * Converts conversation entry responses between JSON objects and
 * ConversationEntrySerializedPayloadResponse using Moshi's streaming reader and writer. fromJson
 * matches each key against the options table and passes the value to the delegate adapter for that
 * field's type. It builds the result only after the whole object is read, so all seven fields are
 * required and non-null. toJson writes the same seven keys back in a fixed order. Two JSON keys
 * differ from the property names: "entryPayload" fills payload and "transcriptedTimestamp" fills
 * timestamp.
 */
package com.salesforce.android.smi.network.internal.dto.response

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.ConversationEntryType
import com.salesforce.android.smi.network.data.domain.participant.CoreParticipant
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [ConversationEntrySerializedPayloadResponse].
 */
class ConversationEntrySerializedPayloadResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ConversationEntrySerializedPayloadResponse>() {

    /**
     * The position of each name here is the number of its branch in fromJson: selectName returns 0
     * for "senderDisplayName" through 6 for "transcriptedTimestamp", or -1. Reordering or
     * inserting a name means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "senderDisplayName",
        "sender",
        "entryPayload",
        "entryType",
        "identifier",
        "clientTimestamp",
        "transcriptedTimestamp"
    )

    /**
     * This one String adapter serves senderDisplayName, entryPayload and identifier.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(), "senderDisplayName"
    )

    private val coreParticipantAdapter: JsonAdapter<CoreParticipant> =
        moshi.adapter<CoreParticipant>(
            CoreParticipant::class.java,
            emptySet(), "sender"
        )

    private val conversationEntryTypeAdapter: JsonAdapter<ConversationEntryType> =
        moshi.adapter<ConversationEntryType>(ConversationEntryType::class.java, emptySet(), "entryType")

    /**
     * Looked up for the primitive long type and shared by both timestamp fields.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(
        Long::class.javaPrimitiveType!!,
        emptySet(), "clientTimestamp"
    )

    @Volatile
    private var constructorRef: Constructor<ConversationEntrySerializedPayloadResponse>? = null

    override fun fromJson(reader: JsonReader): ConversationEntrySerializedPayloadResponse {
        // Each field starts as null, so after the loop a null means the key never appeared; a
        // repeated key overwrites the earlier value.
        var senderDisplayName: String? = null
        var sender: CoreParticipant? = null
        var payload: String? = null
        var entryType: ConversationEntryType? = null
        var identifier: String? = null
        var clientTimestamp: Long? = null
        var transcriptedTimestamp: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is consumed name and value together so the reader stays on
                    // the next key; extra server fields are ignored rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null fails here with an error naming both the property and
                    // the key; for example, {"senderDisplayName": null} throws before the object
                    // is finished.
                    senderDisplayName = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "senderDisplayName", "senderDisplayName", reader
                        )
                }
                1 -> {
                    sender = coreParticipantAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sender", "sender", reader)
                }
                2 -> {
                    // The value under the JSON key "entryPayload" is kept as a raw string in
                    // payload.
                    payload = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("payload", "entryPayload", reader)
                }
                3 -> {
                    entryType = conversationEntryTypeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("entryType", "entryType", reader)
                }
                4 -> {
                    identifier = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "identifier",
                            "identifier",
                            reader
                        )
                }
                5 -> {
                    clientTimestamp = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "clientTimestamp",
                            "clientTimestamp",
                            reader
                        )
                }
                6 -> {
                    // The JSON key "transcriptedTimestamp" fills the property timestamp, which is
                    // why the two names in the error differ.
                    transcriptedTimestamp = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "timestamp",
                            "transcriptedTimestamp",
                            reader
                        )
                }
            }
        }
        // The closing brace is consumed before the presence checks, so missing-field errors come
        // only after the whole object is read.
        reader.endObject()
        // A key that never appeared leaves its variable null and throws a missing-property error.
        // The arguments are evaluated in order, so when several keys are absent, the first one in
        // this list is reported.
        return ConversationEntrySerializedPayloadResponse(
            senderDisplayName = senderDisplayName
                ?: throw Util.missingProperty(
                    "senderDisplayName", "senderDisplayName", reader
                ),
            sender = sender
                ?: throw Util.missingProperty("sender", "sender", reader),
            payload = payload
                ?: throw Util.missingProperty("payload", "entryPayload", reader),
            entryType = entryType
                ?: throw Util.missingProperty("entryType", "entryType", reader),
            identifier = identifier
                ?: throw Util.missingProperty(
                    "identifier", "identifier",
                    reader
                ),
            clientTimestamp = clientTimestamp
                ?: throw Util.missingProperty(
                    "clientTimestamp", "clientTimestamp",
                    reader
                ),
            timestamp = transcriptedTimestamp
                ?: throw Util.missingProperty(
                    "timestamp", "transcriptedTimestamp", reader
                )
        )
    }

    override fun toJson(writer: JsonWriter, value: ConversationEntrySerializedPayloadResponse?) {
        // This adapter refuses a null value; to emit JSON null, wrap it with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The output uses the same wire names that fromJson reads, including entryPayload and
        // transcriptedTimestamp.
        writer.beginObject()
        writer.name("senderDisplayName")
        stringAdapter.toJson(writer, value.senderDisplayName)
        writer.name("sender")
        coreParticipantAdapter.toJson(writer, value.sender)
        writer.name("entryPayload")
        stringAdapter.toJson(writer, value.payload)
        writer.name("entryType")
        conversationEntryTypeAdapter.toJson(writer, value.entryType)
        writer.name("identifier")
        stringAdapter.toJson(writer, value.identifier)
        writer.name("clientTimestamp")
        longAdapter.toJson(writer, value.clientTimestamp)
        writer.name("transcriptedTimestamp")
        longAdapter.toJson(writer, value.timestamp)
        writer.endObject()
    }

    /**
     * Capacity 64 is the exact result length: 21 prefix characters, 42 for the class name and 1
     * for the closing parenthesis.
     */
    override fun toString(): String = buildString(64) {
        append("GeneratedJsonAdapter(")
        append("ConversationEntrySerializedPayloadResponse")
        append(')')
    }
}
