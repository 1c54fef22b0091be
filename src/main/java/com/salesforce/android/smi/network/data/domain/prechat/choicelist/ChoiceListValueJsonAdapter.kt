/*
 * Maps ChoiceListValue to and from a JSON object with five required fields: an int order, three
 * strings and a boolean default flag. fromJson matches each key against options and reads its
 * value through the int, string or boolean adapter, rejecting explicit nulls as it goes. After the
 * object closes, it calls the constructor directly and throws for the first absent field. toJson
 * writes all five keys in declaration order.
 */
package com.salesforce.android.smi.network.data.domain.prechat.choicelist

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ChoiceListValueJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChoiceListValue>() {
    /**
     * The branch indexes follow this list: 0 order, 1 name, 2 id, 3 isDefaultValue, 4 label.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("order",
            "choiceListValueName", "choiceListValueId", "isDefaultValue", "label")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "order")

    /**
     * A single adapter serves all three string fields: choiceListValueName, choiceListValueId and
     * label.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "choiceListValueName")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "isDefaultValue")

    override fun fromJson(reader: JsonReader): ChoiceListValue {
        var order: Int? = null
        var choiceListValueName: String? = null
        var choiceListValueId: String? = null
        var isDefaultValue: Boolean? = null
        var label: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A value the int adapter cannot read as an int makes it throw. There is no range
                // check, so negative orders are accepted.
                0 -> order = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("order",
                        "order", reader)

                1 -> choiceListValueName = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("choiceListValueName", "choiceListValueName", reader)

                2 -> choiceListValueId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("choiceListValueId", "choiceListValueId", reader)

                // A null here throws instead of falling back to false.
                3 -> isDefaultValue = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("isDefaultValue", "isDefaultValue", reader)

                4 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label",
                        "label", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent fields are checked in argument order, so {"label":"x"} reports order as the
        // missing property. Unknown keys were already skipped, so extra fields never cause a
        // failure.
        return ChoiceListValue(
                order = order ?: throw Util.missingProperty("order", "order", reader),
                choiceListValueName = choiceListValueName ?: throw
                        Util.missingProperty("choiceListValueName", "choiceListValueName", reader),
                choiceListValueId = choiceListValueId ?: throw
                        Util.missingProperty("choiceListValueId", "choiceListValueId", reader),
                isDefaultValue = isDefaultValue ?: throw
                        Util.missingProperty("isDefaultValue", "isDefaultValue", reader),
                label = label ?: throw Util.missingProperty("label", "label", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ChoiceListValue?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in " +
                    ".nullSafe() to write nullable values.")
        }
        // Every field is written unconditionally, which matches the all-required read side, so the
        // output can be read back.
        writer.beginObject()
        writer.name("order")
        intAdapter.toJson(writer, value_.order)
        writer.name("choiceListValueName")
        stringAdapter.toJson(writer, value_.choiceListValueName)
        writer.name("choiceListValueId")
        stringAdapter.toJson(writer, value_.choiceListValueId)
        writer.name("isDefaultValue")
        booleanAdapter.toJson(writer, value_.isDefaultValue)
        writer.name("label")
        stringAdapter.toJson(writer, value_.label)
        writer.endObject()
    }

    /**
     * 37 is the length of "GeneratedJsonAdapter(ChoiceListValue)".
     */
    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("ChoiceListValue").append(')')
        }
}
