/*
 * Reads and writes a ChoicesResponseSelectionsFormat as a JSON object whose single key,
 * selectedOptions, holds a list read by a list adapter from the supplied Moshi. fromJson collects
 * that list while skipping any other keys and builds the object only after the closing brace, so
 * an absent key and an explicit null both end in an exception instead of an empty list. toJson
 * writes the one key back.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ChoicesResponseFormat_ChoicesResponseSelectionsFormatJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChoicesResponseFormat.ChoicesResponseSelectionsFormat>() {
    /**
     * The only option, so selectName returns 0 for selectedOptions and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("selectedOptions")

    /**
     * Resolved once at construction for List of SelectionsOptionItem, so element parsing follows
     * whatever adapter Moshi holds for that type.
     */
    private val listOfSelectionsOptionItemAdapter:
            JsonAdapter<List<OptionItem.SelectionsOptionItem>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, OptionItem.SelectionsOptionItem::class.java), emptySet(), "selectedOptions")

    override fun toString(): String = buildString(75) {
        append("GeneratedJsonAdapter(").append("ChoicesResponseFormat.ChoicesResponseSelectionsFormat").append(')')
    }

    override fun fromJson(reader: JsonReader): ChoicesResponseFormat.ChoicesResponseSelectionsFormat {
        var selectedOptions: List<OptionItem.SelectionsOptionItem>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws at once; an empty array is accepted as an empty list.
                0 -> selectedOptions = listOfSelectionsOptionItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("selectedOptions", "selectedOptions", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, the input {} reaches this line with selectedOptions still null and throws a
        // missing-property error.
        return ChoicesResponseFormat.ChoicesResponseSelectionsFormat(
                selectedOptions = selectedOptions ?: throw Util.missingProperty("selectedOptions", "selectedOptions", reader)
        )
    }

    /**
     * Rejects null instead of writing JSON null; nullSafe() is the way to allow it.
     */
    override fun toJson(writer: JsonWriter, value: ChoicesResponseFormat.ChoicesResponseSelectionsFormat?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("selectedOptions")
        listOfSelectionsOptionItemAdapter.toJson(writer, value.selectedOptions)
        writer.endObject()
    }
}
