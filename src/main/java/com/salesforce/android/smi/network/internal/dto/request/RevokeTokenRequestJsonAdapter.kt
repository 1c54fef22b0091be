/*
 * Converts RevokeTokenRequest, which has no serialized fields, to and from JSON. fromJson consumes
 * the object, discards every property and returns a new instance, while toJson writes an object
 * with no properties.
 */
package com.salesforce.android.smi.network.internal.dto.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class RevokeTokenRequestJsonAdapter(moshi: Moshi) : JsonAdapter<RevokeTokenRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("RevokeTokenRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): RevokeTokenRequest {
    reader.b()
    while (reader.j()) {
      if (reader.H(options) == -1) {
        reader.T()
        reader.Y()
      }
    }
    reader.e()
    // Any input properties are dropped, so each call yields a fresh instance that carries no data
    // from the JSON.
    return RevokeTokenRequest()
  }

  override fun toJson(writer: JsonWriter, value_: RevokeTokenRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    } else {
      writer.d()
      writer.k()
    }
  }
}
