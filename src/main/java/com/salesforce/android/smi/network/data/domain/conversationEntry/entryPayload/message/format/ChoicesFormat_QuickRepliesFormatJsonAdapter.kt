/*
 * Converts a ChoicesFormat.QuickRepliesFormat to and from a JSON object with the keys optionItems
 * and text, handing each value to an adapter obtained from the Moshi instance given at
 * construction. fromJson reads each name once, holds matched values in locals, skips unknown keys
 * and builds the result only after the object closes. A key sent as null and a key left out fail
 * in different ways. toJson writes the same two keys in a fixed order.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ChoicesFormat_QuickRepliesFormatJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChoicesFormat.QuickRepliesFormat>() {
    /**
     * Order matters: selectName returns 0 for optionItems and 1 for text, which are the branch
     * numbers in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("optionItems",
            "text")

    private val listOfTypedOptionItemAdapter: JsonAdapter<List<OptionItem.TypedOptionItem>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, OptionItem.TypedOptionItem::class.java),
            emptySet(), "optionItems")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "text")

    /**
     * Capacity 54 is the exact length of the result: 21 characters for the prefix, 32 for the type
     * name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(54) {
        append("GeneratedJsonAdapter(").append("ChoicesFormat.QuickRepliesFormat").append(')')
    }

    override fun fromJson(reader: JsonReader): ChoicesFormat.QuickRepliesFormat {
        var optionItems: List<OptionItem.TypedOptionItem>? = null
        var text: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails at once, while a repeated key silently replaces the
                // earlier value.
                0 -> optionItems = listOfTypedOptionItemAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("optionItems", "optionItems", reader)
                1 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text",
                        "text", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // A key that never appeared is still null here and is reported as a missing property while
        // the object is built.
        reader.endObject()
        return ChoicesFormat.QuickRepliesFormat(
                optionItems = optionItems ?: throw Util.missingProperty("optionItems",
                        "optionItems", reader),
                text = text ?: throw Util.missingProperty("text", "text", reader)
        )
    }

    /**
     * A null value throws instead of writing JSON null, so callers that need nulls must wrap this
     * adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: ChoicesFormat.QuickRepliesFormat?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }

        writer.beginObject()
        writer.name("optionItems")
        listOfTypedOptionItemAdapter.toJson(writer, value.optionItems)
        writer.name("text")
        stringAdapter.toJson(writer, value.text)
        writer.endObject()
    }
}
