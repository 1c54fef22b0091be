/*
 * Converts StreamingToken.MessageStreamingToken to and from a JSON object with the keys
 * sequenceNumber, timestamp, targetMessageIdentifier and token. Reading scans the object's names
 * in any order and decodes each known value with a Moshi-supplied adapter into a nullable local.
 * It builds the object after the JSON object is closed and fails if any key is missing. The nested
 * token value is handed whole to whatever adapter Moshi returns for StreamingTokenMessageFormat.
 * Writing emits all four keys in the same fixed order.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.streamingToken

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class StreamingToken_MessageStreamingTokenJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StreamingToken.MessageStreamingToken>() {
  /**
   * Positions here map to the when branches in fromJson; unknown names get -1 and are skipped
   * along with their values.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("sequenceNumber", "timestamp",
      "targetMessageIdentifier", "token")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "sequenceNumber")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "timestamp")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "targetMessageIdentifier")

  private val streamingTokenMessageFormatAdapter: JsonAdapter<StreamingTokenMessageFormat> =
      moshi.adapter(StreamingTokenMessageFormat::class.java, emptySet(), "token")

  public override fun fromJson(reader: JsonReader): StreamingToken.MessageStreamingToken {
    // Locals stay null until their key is read, so null after the loop means the key never
    // appeared; a repeated key keeps its last value.
    var sequenceNumber: Int? = null
    var timestamp: Long? = null
    var targetMessageIdentifier: String? = null
    var token: StreamingTokenMessageFormat? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null for any of the four keys throws unexpectedNull at once, because none of
          // the properties is nullable.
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
          token = streamingTokenMessageFormatAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("token", "token", reader)
        }
      }
    }
    reader.endObject()
    // No property has a default, so every absent key throws missingProperty and the constructor is
    // called directly without a mask.
    return StreamingToken.MessageStreamingToken(
        sequenceNumber = sequenceNumber ?: throw Util.missingProperty("sequenceNumber",
            "sequenceNumber", reader),
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
        targetMessageIdentifier = targetMessageIdentifier ?:
            throw Util.missingProperty("targetMessageIdentifier", "targetMessageIdentifier",
            reader),
        token = token ?: throw Util.missingProperty("token", "token", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: StreamingToken.MessageStreamingToken?) {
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
    writer.name("token")
    streamingTokenMessageFormatAdapter.toJson(writer, value_.token)
    writer.endObject()
  }

  /**
   * Capacity 58 equals the length of "GeneratedJsonAdapter(StreamingToken.MessageStreamingToken)".
   */
  public override fun toString(): String = buildString(58) {
      append("GeneratedJsonAdapter(").append("StreamingToken.MessageStreamingToken")
          .append(')') }
}
