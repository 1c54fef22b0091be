/*
 * Converts TypingStartedIndicatorRequest to and from JSON, with an id string and an EntryType,
 * each handled by its own Moshi adapter. fromJson clears one mask bit per field it sees and uses
 * the direct constructor only when both fields were present. Otherwise it uses a cached reflective
 * constructor that also takes a leading UUID parameter and the mask. That UUID parameter is never
 * read from JSON nor written by toJson.
 */
package com.salesforce.android.smi.network.internal.dto.request

import com.salesforce.android.smi.network.internal.dto.request.TypingStartedIndicatorRequest.EntryType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import java.util.UUID
import kotlin.collections.emptySet
import pn.c_2

internal class TypingStartedIndicatorRequestJsonAdapter(moshi: Moshi) :
  JsonAdapter<TypingStartedIndicatorRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "entryType")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  private val entryTypeAdapter: JsonAdapter<EntryType> = moshi.adapter(EntryType::class.java, emptySet(),
      "entryType")

  @Volatile
  private var constructorRef: Constructor<TypingStartedIndicatorRequest>? = null

  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("TypingStartedIndicatorRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): TypingStartedIndicatorRequest {
    reader.b()
    var id: String? = null
    var entryType: EntryType? = null
    // A cleared bit marks a defaulted parameter that was present in the JSON
    var mask = -1
    while (reader.j()) {
      when (reader.H(options)) {
        -1 -> {
          reader.T()
          reader.Y()
        }
        0 -> {
          id = stringAdapter.fromJson(reader)
          if (id == null) {
            throw c_2.x("id", "id", reader)
          }
          // Bit 0 belongs to the leading UUID parameter, so id clears bit 1 and entryType clears
          // bit 2.
          mask = mask and 0x2.inv()
        }
        1 -> {
          entryType = entryTypeAdapter.fromJson(reader)
          if (entryType == null) {
            throw c_2.x("entryType", "entryType", reader)
          }
          mask = mask and 0x4.inv()
        }
      }
    }
    reader.e()
    // -1 with bits 1 and 2 cleared is -7, meaning both fields were present, and the named-argument
    // call leaves the UUID parameter at its default.
    return if (mask == -7) {
      TypingStartedIndicatorRequest(id = id as String, entryType = entryType as EntryType)
    } else {
      var constructorRef = constructorRef
      if (constructorRef == null) {
        constructorRef = TypingStartedIndicatorRequest::class.java
            .getDeclaredConstructor(UUID::class.java, String::class.java,
            EntryType::class.java, Int::class.javaPrimitiveType, c_2.c)
        this.constructorRef = constructorRef
      }
      // The UUID is always null with bit 0 set, so its default applies. A missing id or entryType
      // likewise keeps its bit set and gets its default.
      constructorRef.newInstance(null, id, entryType, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: TypingStartedIndicatorRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    } else {
      writer.d()
      writer.q("id")
      stringAdapter.toJson(writer, value_.id)
      writer.q("entryType")
      entryTypeAdapter.toJson(writer, value_.entryType)
      writer.k()
    }
  }
}
