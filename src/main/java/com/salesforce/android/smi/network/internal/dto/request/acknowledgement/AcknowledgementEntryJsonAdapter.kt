/*
 * Converts AcknowledgementEntry to and from a JSON object holding the single key
 * "conversationEntryId". fromJson walks the object's keys, matches them against options, reads the
 * matched value through stringAdapter and builds the entry only after the object closes. toJson
 * writes that same key back. The options table and stringAdapter are built once per adapter and
 * shared by both directions.
 */
package com.salesforce.android.smi.network.internal.dto.request.acknowledgement

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A adapter that reads the AcknowledgementEntry and marshalls the JSON to it.
 */
class AcknowledgementEntryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AcknowledgementEntry>() {

    @Volatile
    private var constructorRef: Constructor<AcknowledgementEntry>? = null

    /**
     * Index 0 is the only known name: selectName returns 0 on a match and -1 for any other key.
     */
    private val options = JsonReader.Options.of(
        "conversationEntryId"
    )

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "conversationEntryId")

    override fun fromJson(reader: JsonReader): AcknowledgementEntry {
        var conversationEntryId: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here with unexpectedNull. If the key appears twice,
                // the last value read wins.
                0 -> conversationEntryId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "conversationEntryId",
                    "conversationEntryId",
                    reader
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unread, so skipName has to come before
                    // skipValue or the reader would be out of step.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent key is still null here and throws missingProperty, so {"other":1} fails, while
        // {"conversationEntryId":"e1","other":1} yields an entry with id e1.
        return AcknowledgementEntry(
            conversationEntryId = conversationEntryId
                ?: throw Util.missingProperty("conversationEntryId", "conversationEntryId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AcknowledgementEntry?) {
        if (value_ == null) {
            // A null top-level value is rejected outright; callers that need nulls must wrap this
            // adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("conversationEntryId")
        stringAdapter.toJson(writer, value_.conversationEntryId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"AcknowledgementEntry"})"
}
