/*
 * Reads and writes StreamingTextFormat as a JSON object whose only field is "text".
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.streamingToken

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StreamingTokenMessageFormat_StreamingTextFormatJsonAdapter(moshi: Moshi) :
    JsonAdapter<StreamingTokenMessageFormat.StreamingTextFormat>() {
    /**
     * Index 0 in this list is "text", which is the 0 branch in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("text")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "text")

    override fun toString(): String {
        // The 69 is only the builder's starting capacity; it does not limit the length.
        return buildString(69) {
        append("GeneratedJsonAdapter(").append("StreamingTokenMessageFormat.StreamingTextFormat")
            .append(')') }
    }

    /**
     * Ignores unknown keys. If "text" appears twice, the last value wins. A JSON null for text
     * throws at once, and a missing "text" key throws after the object closes.
     */
    override fun fromJson(reader: JsonReader): StreamingTokenMessageFormat.StreamingTextFormat {
        var text: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> text = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("text", "text", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
       return StreamingTokenMessageFormat.StreamingTextFormat(
            text = text ?: throw Util.missingProperty("text", "text", reader)
       )
    }

    /**
     * Rejects a null value instead of writing JSON null; wrapping the adapter with nullSafe()
     * handles nulls.
     */
    override fun toJson(writer: JsonWriter, value: StreamingTokenMessageFormat.StreamingTextFormat?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("text")
        stringAdapter.toJson(writer, value.text)
        writer.endObject()
    }
}
