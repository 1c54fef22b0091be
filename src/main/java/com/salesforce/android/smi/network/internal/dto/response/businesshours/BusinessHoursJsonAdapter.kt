/*
 * Converts BusinessHours to and from a JSON object with the two long fields startTime and endTime,
 * sharing one Moshi long adapter for both. fromJson accepts the fields in any order and skips
 * unknown names, then builds the value only after the object closes; toJson always writes both
 * fields in the same order.
 */
package com.salesforce.android.smi.network.internal.dto.response.businesshours

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class BusinessHoursJsonAdapter(moshi: Moshi) : JsonAdapter<BusinessHours>() {
    private val options: JsonReader.Options = JsonReader.Options.of("startTime", "endTime")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "startTime")

    @Suppress("unused")
    override fun fromJson(reader: JsonReader): BusinessHours {
        var startTime: Long? = null
        var endTime: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the matching index in options (0 for startTime, 1 for endTime),
            // or -1 for any other name, whose name and value are then both skipped.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null fails at once, and a repeated key keeps its last value.
                0 -> startTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startTime", "startTime", reader)
                1 -> endTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endTime", "endTime", reader)
            }
        }
        reader.endObject()
        // A field never seen in the object fails here with missingProperty.
        return BusinessHours(
                startTime = startTime ?: throw Util.missingProperty("startTime", "startTime", reader),
                endTime = endTime ?: throw Util.missingProperty("endTime", "endTime", reader)
        )
    }

    @Suppress("unused")
    override fun toJson(writer: JsonWriter, value_: BusinessHours?) {
        // A null value is refused here, so writing null needs the adapter wrapped with nullSafe().
        if (value_  == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("startTime")
        longAdapter.toJson(writer, value_.startTime)
        writer.name("endTime")
        longAdapter.toJson(writer, value_.endTime)
        writer.endObject()
    }

    override fun toString(): String = StringBuilder(35)
            .append("GeneratedJsonAdapter(").append("BusinessHours").append(')')
            .toString()
}
