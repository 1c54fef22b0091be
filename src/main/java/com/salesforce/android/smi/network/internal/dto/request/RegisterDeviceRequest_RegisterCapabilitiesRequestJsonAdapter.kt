/*
 * Converts RegisterCapabilitiesRequest to and from JSON through Moshi, using a single
 * pushServiceProvider string field. fromJson records in mask whether that field was read, then
 * picks either the one-argument constructor or a reflectively found constructor that also takes
 * the mask. That reflective constructor is cached in constructorRef and reused on later calls.
 */
package com.salesforce.android.smi.network.internal.dto.request

import com.salesforce.android.smi.network.internal.dto.request.RegisterDeviceRequest.RegisterCapabilitiesRequest
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.collections.emptySet
import pn.c_2

internal class RegisterDeviceRequest_RegisterCapabilitiesRequestJsonAdapter(moshi: Moshi) :
  JsonAdapter<RegisterCapabilitiesRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("pushServiceProvider")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "pushServiceProvider")

  /**
   * Filled on the first fallback call. Volatile makes the stored reference visible to other
   * threads, and a race between threads only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<RegisterCapabilitiesRequest>? = null

  /**
   * The capacity is 21 for the prefix, plus 49 for the class name, plus 1 for the closing
   * parenthesis, which gives 71.
   */
  override fun toString(): String = buildString(71) {
      append("GeneratedJsonAdapter(").append("RegisterDeviceRequest.RegisterCapabilitiesRequest")
          .append(')')
  }

  override fun fromJson(reader: JsonReader): RegisterCapabilitiesRequest {
    reader.b()
    var pushServiceProvider: String? = null
    // A cleared bit marks a defaulted parameter that was present in the JSON
    var mask = -1
    while (reader.j()) {
      when (reader.H(options)) {
        -1 -> {
          reader.T()
          reader.Y()
        }
        0 -> {
          pushServiceProvider = stringAdapter.fromJson(reader)
          // An explicit JSON null is rejected here instead of falling back to the default.
          if (pushServiceProvider == null) {
            throw c_2.x("pushServiceProvider", "pushServiceProvider", reader)
          }
          mask = mask and 0x1.inv()
        }
      }
    }
    reader.e()
    // -1 with bit 0 cleared is -2, so pushServiceProvider was read and the cast cannot fail.
    return if (mask == -2) {
      RegisterCapabilitiesRequest(pushServiceProvider as String)
    } else {
      var constructorRef = constructorRef
      if (constructorRef == null) {
        constructorRef =
            RegisterCapabilitiesRequest::class.java.getDeclaredConstructor(String::class.java,
                Int::class.javaPrimitiveType, c_2.c)
        this.constructorRef = constructorRef
      }
      // When the field is absent, bit 0 stays set and null is passed, so under Kotlin's
      // default-argument convention the class default applies.
      constructorRef.newInstance(pushServiceProvider, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: RegisterCapabilitiesRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    } else {
      writer.d()
      writer.q("pushServiceProvider")
      stringAdapter.toJson(writer, value_.pushServiceProvider)
      writer.k()
    }
  }
}
