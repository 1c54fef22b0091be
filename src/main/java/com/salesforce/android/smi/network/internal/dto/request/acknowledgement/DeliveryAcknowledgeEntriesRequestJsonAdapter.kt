/*
 * Converts DeliveryAcknowledgeEntriesRequest to and from a JSON object whose single key "acks"
 * holds an array of acknowledgement entries. fromJson matches keys against options, hands the
 * array to a list adapter obtained from moshi, and builds the request once the object closes.
 * toJson writes the list back under the same key. Each element is delegated to whatever adapter
 * moshi resolves for AcknowledgementEntry.
 */
package com.salesforce.android.smi.network.internal.dto.request.acknowledgement

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A adapter that takes list of acknowledgement and makes it JSON structure.
 */
class DeliveryAcknowledgeEntriesRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeliveryAcknowledgeEntriesRequest>() {

    @Volatile
    private var constructorRef: Constructor<DeliveryAcknowledgeEntriesRequest>? = null

    private val options = JsonReader.Options.of(
        "acks"
    )

    /**
     * The parameterized List<AcknowledgementEntry> type makes moshi return a list adapter, which
     * reads and writes each array element as its own entry object.
     */
    private val listOfAcknowledgementEntryAdapter = moshi.adapter<List<AcknowledgementEntry>>(
        Types.newParameterizedType(
            List::class.java,
            AcknowledgementEntry::class.java
        ),
        emptySet(),
        "acks"
    )

    override fun fromJson(reader: JsonReader): DeliveryAcknowledgeEntriesRequest {
        var acks: List<AcknowledgementEntry>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for "acks" throws. An empty array is not null, so it yields an empty
                // list and passes.
                0 -> acks = listOfAcknowledgementEntryAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("acks", "acks", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // An unmatched name is still pending after selectName, so it is consumed
                    // before its value is skipped.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When "acks" never appeared, acks is still null and missingProperty is thrown, so {} is
        // rejected.
        return DeliveryAcknowledgeEntriesRequest(
            acks = acks ?: throw Util.missingProperty("acks", "acks", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DeliveryAcknowledgeEntriesRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("acks")
        // The whole list is written as one JSON array, with each element serialized by the list
        // adapter.
        listOfAcknowledgementEntryAdapter.toJson(writer, value_.acks)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"DeliveryAcknowledgeEntriesRequest"})"
}
