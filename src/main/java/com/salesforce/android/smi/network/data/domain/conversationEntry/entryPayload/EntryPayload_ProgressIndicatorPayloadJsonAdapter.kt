/*
 * Converts the progress-indicator payload between JSON and its Kotlin object through Moshi, using
 * two delegate adapters resolved once in the constructor. fromJson reads keys in any order into
 * locals and builds the payload only after the object ends; toJson writes both properties in a
 * fixed order.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.progressIndicators.ProgressIndicator
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class EntryPayload_ProgressIndicatorPayloadJsonAdapter(moshi: Moshi) :
    JsonAdapter<EntryPayload.ProgressIndicatorPayload>() {
  /**
   * selectName returns 0 for id, 1 for progressIndicator and -1 for any other name.
   */
  private val options: JsonReader.Options

  private val stringAdapter: JsonAdapter<String>

  private val progressIndicatorAdapter: JsonAdapter<ProgressIndicator>

  init {
    val options: JsonReader.Options = JsonReader.Options.of("id", "progressIndicator")
    this.options = options

    val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    this.stringAdapter = stringAdapter

    // The ProgressIndicator adapter comes from the Moshi instance, so how an indicator is encoded
    // is decided by whatever adapter that instance provides for the type.
    val progressIndicatorAdapter: JsonAdapter<ProgressIndicator> =
        moshi.adapter(ProgressIndicator::class.java, emptySet(), "progressIndicator")
    this.progressIndicatorAdapter = progressIndicatorAdapter
  }

  public override fun toString(): String {
    val sb: StringBuilder = StringBuilder(59)
    sb.append("GeneratedJsonAdapter").append('(').append("EntryPayload.ProgressIndicatorPayload").
        append(')')
    return sb.toString()
  }

  public override fun fromJson(reader: JsonReader): EntryPayload.ProgressIndicatorPayload? {
    var id: String? = null
    var progressIndicator: ProgressIndicator? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key keeps its last value; unknown keys are consumed and dropped.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null for id fails immediately instead of being stored.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          progressIndicator = progressIndicatorAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("progressIndicator", "progressIndicator", reader)
        }
      }
    }
    reader.endObject()
    // Both properties are required: for example {"id":"a"} is read to its end and then fails with
    // missingProperty for progressIndicator.
    return EntryPayload.ProgressIndicatorPayload(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        progressIndicator = progressIndicator ?: throw
            Util.missingProperty("progressIndicator", "progressIndicator", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: EntryPayload.ProgressIndicatorPayload?):
      Unit {
    if (value_ == null) {
      // The same non-null rule as fromJson: a null payload cannot be written unless the adapter is
      // wrapped with nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("progressIndicator")
    progressIndicatorAdapter.toJson(writer, value_.progressIndicator)
    writer.endObject()
  }
}
