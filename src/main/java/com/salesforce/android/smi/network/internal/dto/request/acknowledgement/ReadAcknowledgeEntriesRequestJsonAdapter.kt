/*
 * Converts ReadAcknowledgeEntriesRequest to and from a JSON object holding only
 * "conversationEntryId". fromJson matches keys against options, reads the id through stringAdapter
 * and builds the request after the object closes. toJson writes just that key. The conversationId
 * the class also carries is neither read nor written by this adapter.
 */
package com.salesforce.android.smi.network.internal.dto.request.acknowledgement

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A adapter that reads the ReadAcknowledgeEntriesRequest and marshalls the JSON to it.
 */
internal class ReadAcknowledgeEntriesRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReadAcknowledgeEntriesRequest>() {

    @Volatile
    private var constructorRef: Constructor<ReadAcknowledgeEntriesRequest>? = null

    /**
     * Only one name is known: selectName gives 0 for "conversationEntryId" and -1 for everything
     * else.
     */
    private val options = JsonReader.Options.of(
        "conversationEntryId"
    )

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "conversationEntryId")

    override fun fromJson(reader: JsonReader): ReadAcknowledgeEntriesRequest {
        var conversationEntryId: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws unexpectedNull. If the key repeats, the later value
                // overwrites the earlier one.
                0 -> conversationEntryId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "conversationEntryId",
                    "conversationEntryId",
                    reader
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Because selectName does not consume an unknown name, skipName must run
                    // before skipValue.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // conversationId is not passed, so it takes its constructor default of null whatever the
        // JSON held.
        return ReadAcknowledgeEntriesRequest(
            conversationEntryId = conversationEntryId
                ?: throw Util.missingProperty("conversationEntryId", "conversationEntryId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ReadAcknowledgeEntriesRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("conversationEntryId")
        // value_.conversationId is left out of the output, so reading back what this writes always
        // yields a null conversationId.
        stringAdapter.toJson(writer, value_.conversationEntryId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"ReadAcknowledgeEntriesRequest"})"
}
