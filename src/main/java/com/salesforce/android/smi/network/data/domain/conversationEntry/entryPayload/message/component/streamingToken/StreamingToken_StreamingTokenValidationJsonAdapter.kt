/*
 * Converts StreamingToken.StreamingTokenValidation to and from a JSON object with the keys
 * sequenceNumber, timestamp, targetMessageIdentifier and result. fromJson reads the keys in any
 * order into nullable locals and constructs the object after endObject, requiring all four. The
 * result object is decoded and encoded by whatever adapter the Moshi instance supplies for
 * StreamingTokenValidationResult, so that adapter's rules for valid and reason apply inside it.
 * toJson writes the four keys in a fixed order.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.streamingToken

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class StreamingToken_StreamingTokenValidationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StreamingToken.StreamingTokenValidation>() {
  private val options: JsonReader.Options = JsonReader.Options.of("sequenceNumber", "timestamp",
      "targetMessageIdentifier", "result")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "sequenceNumber")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "timestamp")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "targetMessageIdentifier")

  /**
   * Resolved once when this adapter is built and reused for every nested result object.
   */
  private val streamingTokenValidationResultAdapter:
      JsonAdapter<StreamingTokenValidationResult> = moshi.adapter(StreamingTokenValidationResult::class.java, emptySet(),
      "result")

  public override fun fromJson(reader: JsonReader): StreamingToken.StreamingTokenValidation {
    var sequenceNumber: Int? = null
    var timestamp: Long? = null
    var targetMessageIdentifier: String? = null
    var result: StreamingTokenValidationResult? = null
    reader.beginObject()
    // Unknown keys are skipped, so extra fields sent alongside these four do not cause a failure.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // The primitive adapters read Int and Long values; a JSON null throws unexpectedNull
          // rather than leaving the local null.
          sequenceNumber = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("sequenceNumber", "sequenceNumber", reader)
        }
        1 -> {
          timestamp = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("timestamp", "timestamp", reader)
        }
        2 -> {
          targetMessageIdentifier = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("targetMessageIdentifier", "targetMessageIdentifier",
              reader)
        }
        3 -> {
          // A JSON null for result throws here, while an absent result throws missingProperty
          // after the loop, so both cases fail but with different messages.
          result = streamingTokenValidationResultAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("result", "result", reader)
        }
      }
    }
    reader.endObject()
    // Every property is required and has no default, so the constructor is called directly; a
    // repeated key contributes only its last value.
    return StreamingToken.StreamingTokenValidation(
        sequenceNumber = sequenceNumber ?: throw Util.missingProperty("sequenceNumber",
            "sequenceNumber", reader),
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
        targetMessageIdentifier = targetMessageIdentifier ?:
            throw Util.missingProperty("targetMessageIdentifier", "targetMessageIdentifier",
            reader),
        result = result ?: throw Util.missingProperty("result", "result", reader)
    )
  }

  public override fun toJson(writer: JsonWriter,
      value_: StreamingToken.StreamingTokenValidation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sequenceNumber")
    intAdapter.toJson(writer, value_.sequenceNumber)
    writer.name("timestamp")
    longAdapter.toJson(writer, value_.timestamp)
    writer.name("targetMessageIdentifier")
    stringAdapter.toJson(writer, value_.targetMessageIdentifier)
    writer.name("result")
    streamingTokenValidationResultAdapter.toJson(writer, value_.result)
    writer.endObject()
  }

  /**
   * Capacity 61 is the exact length of the string built below.
   */
  public override fun toString(): String = buildString(61) {
      append("GeneratedJsonAdapter(").append("StreamingToken.StreamingTokenValidation")
          .append(')') }
}
