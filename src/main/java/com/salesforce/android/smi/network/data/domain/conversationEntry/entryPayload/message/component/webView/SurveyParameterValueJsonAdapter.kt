/*
 * Reads and writes a SurveyParameterValue as a JSON object whose two keys, valueType and
 * textValue, are both required and non-null. Each key's value goes to an adapter taken from the
 * Moshi instance at construction, and the adapter keeps no per-call state.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.webView

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * [JsonAdapter] for [SurveyParameterValue].
 */
public class SurveyParameterValueJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SurveyParameterValue>() {
  /**
   * Index order must match the branches in fromJson: 0 is valueType and 1 is textValue.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("valueType",
      "textValue")

  private val valueTypeAdapter: JsonAdapter<ValueType> =
      moshi.adapter(ValueType::class.java, emptySet(), "valueType")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "textValue")

  public override fun fromJson(reader: JsonReader): SurveyParameterValue {
    var valueType: ValueType? = null
    var textValue: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for unlisted keys. A repeated key overwrites the earlier value, so
      // the last one wins.
      when (reader.selectName(options)) {
        0 -> valueType = valueTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("valueType",
            "valueType", reader)
        1 -> textValue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("textValue",
            "textValue", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null and throws here. An explicit JSON null
    // already threw inside the loop.
    return SurveyParameterValue(
        valueType = valueType ?: throw Util.missingProperty("valueType", "valueType", reader),
        textValue = textValue ?: throw Util.missingProperty("textValue", "textValue", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: SurveyParameterValue?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("valueType")
    valueTypeAdapter.toJson(writer, value_.valueType)
    writer.name("textValue")
    stringAdapter.toJson(writer, value_.textValue)
    writer.endObject()
  }

  /**
   * Capacity 42 is the exact length of the result: 21 + 20 + 1 characters.
   */
  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("SurveyParameterValue").append(')') }
}
