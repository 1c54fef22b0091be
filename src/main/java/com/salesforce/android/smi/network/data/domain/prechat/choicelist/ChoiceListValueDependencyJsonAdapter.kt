/*
 * Converts ChoiceListValueDependency to and from a JSON object that holds two string ids. fromJson
 * reads parentChoiceListValueId and childChoiceListValueId through one shared string adapter and
 * skips unknown keys. It then builds the object directly, since neither property has a default.
 * toJson writes both ids back in the same order.
 */
package com.salesforce.android.smi.network.data.domain.prechat.choicelist

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ChoiceListValueDependencyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChoiceListValueDependency>() {
    /**
     * The index order here (0 for parent, 1 for child) is what the when branches in fromJson match
     * against.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("parentChoiceListValueId",
            "childChoiceListValueId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "parentChoiceListValueId")

    override fun fromJson(reader: JsonReader): ChoiceListValueDependency {
        var parentChoiceListValueId: String? = null
        var childChoiceListValueId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null value fails at once and reports the reader's path. A missing key only
                // fails later, at the constructor call. A repeated key overwrites the earlier
                // value.
                0 -> parentChoiceListValueId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("parentChoiceListValueId", "parentChoiceListValueId", reader)

                1 -> childChoiceListValueId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("childChoiceListValueId", "childChoiceListValueId", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are checked in argument order, so an object that lacks both reports
        // parentChoiceListValueId.
        return ChoiceListValueDependency(
                parentChoiceListValueId = parentChoiceListValueId ?: throw
                        Util.missingProperty("parentChoiceListValueId", "parentChoiceListValueId", reader),
                childChoiceListValueId = childChoiceListValueId ?: throw
                        Util.missingProperty("childChoiceListValueId", "childChoiceListValueId", reader)
        )
    }

    /**
     * A null value is refused outright; callers with nullable fields must wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: ChoiceListValueDependency?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in " +
                    ".nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("parentChoiceListValueId")
        stringAdapter.toJson(writer, value_.parentChoiceListValueId)
        writer.name("childChoiceListValueId")
        stringAdapter.toJson(writer, value_.childChoiceListValueId)
        writer.endObject()
    }

    /**
     * 47 is the 21 characters of the prefix, plus the 25 of the class name, plus the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(47) {
            append("GeneratedJsonAdapter(").append("ChoiceListValueDependency").append(')')
        }
}
