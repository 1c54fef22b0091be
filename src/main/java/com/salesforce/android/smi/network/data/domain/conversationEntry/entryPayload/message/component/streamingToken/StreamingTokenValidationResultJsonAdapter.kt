/*
 * Converts StreamingTokenValidationResult to and from a JSON object keyed "valid" and "reason".
 * Reading decodes each known key through a Moshi-supplied adapter and tracks in a bit mask whether
 * "reason" appeared. The mask then picks between the plain constructor and a cached reflective
 * defaults constructor. Writing emits both keys in a fixed order.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.streamingToken

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

public class StreamingTokenValidationResultJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StreamingTokenValidationResult>() {
  /**
   * selectName returns the index here: 0 for "valid", 1 for "reason", -1 for anything else.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("valid", "reason")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "valid")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "reason")

  /**
   * Filled on first reflective use and reused afterwards; two threads racing only repeat the
   * lookup.
   */
  @Volatile
  private var constructorRef: Constructor<StreamingTokenValidationResult>? = null

  public override fun fromJson(reader: JsonReader): StreamingTokenValidationResult {
    var valid: Boolean? = null
    var reason: String? = null
    // All bits set means every defaulted parameter is still absent; bit 1 stands for reason.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          valid = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("valid", "valid", reader)
        }
        1 -> {
          reason = nullableStringAdapter.fromJson(reader)
          // Marks reason as supplied even when its value is null, so {"valid":true,"reason":null}
          // gives mask 0xfffffffd.
          mask = mask and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // Example: {"valid":false} leaves mask at -1, so the else branch runs and reason takes its
    // declared default instead of null.
    if (mask == 0xfffffffd.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return StreamingTokenValidationResult(
          valid = valid ?: throw Util.missingProperty("valid", "valid", reader),
          reason = reason)
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<StreamingTokenValidationResult> =
          this.constructorRef ?: StreamingTokenValidationResult::class.java.getDeclaredConstructor(
          Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the constructor which arguments to replace with defaults; the trailing null
      // fills the marker slot.
      return localConstructor.newInstance(
          valid ?: throw Util.missingProperty("valid", "valid", reader),
          reason,
          mask,
          null)
    }
  }

  public override fun toJson(writer: JsonWriter, value_: StreamingTokenValidationResult?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("valid")
    booleanAdapter.toJson(writer, value_.valid)
    writer.name("reason")
    nullableStringAdapter.toJson(writer, value_.reason)
    writer.endObject()
  }

  /**
   * Capacity 52 is exactly the length of the string built here.
   */
  public override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("StreamingTokenValidationResult").append(')') }
}
