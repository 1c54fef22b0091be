/*
 * Converts TextFormat to and from a JSON object with a single required "text" string. Reading
 * ignores unknown keys, and writing emits only that key.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Generated Moshi adapter.
 */
public class StaticContentFormat_TextFormatJsonAdapter(moshi: Moshi) :
    JsonAdapter<StaticContentFormat.TextFormat>() {
    private val options: JsonReader.Options = JsonReader.Options.of("text")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "text")

    /**
     * No defaults are tracked, so the constructor is called directly once the object ends.
     */
    public override fun fromJson(reader: JsonReader): StaticContentFormat.TextFormat {
        var text: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws unexpectedNull right away; a missing key throws
                // missingProperty after endObject.
                0 -> {
                    // text
                    text = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("text", "text", reader)
                }
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    // Skipping the value as well as the name keeps the reader positioned at the
                    // next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return StaticContentFormat.TextFormat(
            text = text ?: throw Util.missingProperty("text", "text", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value: StaticContentFormat.TextFormat?): Unit {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("text")
        stringAdapter.toJson(writer, value.text)
        writer.endObject()
    }

    /**
     * 52 is the exact length: 21 for the prefix, 30 for the class name and 1 for the parenthesis.
     */
    public override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("StaticContentFormat.TextFormat").append(')')
    }
}
