/*
 * Converts RegisterPushNotificationsRequest to and from JSON, reading and writing its two string
 * fields, deviceToken and pushServiceProvider, through one shared stringAdapter. deviceToken is
 * required and has no mask bit. pushServiceProvider clears bit 1 when it is present, and that bit
 * selects between the plain two-argument constructor and a cached reflective one that takes the
 * mask. toJson writes deviceToken first and pushServiceProvider second.
 */
package com.salesforce.android.smi.network.internal.dto.request

import com.salesforce.android.smi.network.internal.dto.request.RegisterDeviceRequest.RegisterPushNotificationsRequest
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.collections.emptySet
import pn.c_2

internal class RegisterDeviceRequest_RegisterPushNotificationsRequestJsonAdapter(moshi: Moshi) :
  JsonAdapter<RegisterPushNotificationsRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("deviceToken", "pushServiceProvider")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceToken")

  @Volatile
  private var constructorRef: Constructor<RegisterPushNotificationsRequest>? = null

  /**
   * The capacity is 21 for the prefix, plus 54 for the class name, plus 1 for the parenthesis,
   * which gives 76.
   */
  override fun toString(): String = buildString(76) {
      append("GeneratedJsonAdapter(").append("RegisterDeviceRequest.RegisterPushNotificationsRequest")
          .append(')')
  }

  override fun fromJson(reader: JsonReader): RegisterPushNotificationsRequest {
    reader.b()
    var deviceToken: String? = null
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
          deviceToken = stringAdapter.fromJson(reader)
          // An explicit JSON null is rejected at once, before any other property is read.
          if (deviceToken == null) {
            throw c_2.x("deviceToken", "deviceToken", reader)
          }
        }
        1 -> {
          pushServiceProvider = stringAdapter.fromJson(reader)
          if (pushServiceProvider == null) {
            throw c_2.x("pushServiceProvider", "pushServiceProvider", reader)
          }
          // Only pushServiceProvider has a bit: -1 with 0x2 cleared is -3.
          mask = mask and 0x2.inv()
        }
      }
    }
    reader.e()
    return if (mask == -3) {
      // A missing deviceToken is reported only after the whole object has been consumed, in either
      // branch, because it has no default to fall back on.
      if (deviceToken == null) {
        throw c_2.o("deviceToken", "deviceToken", reader)
      } else {
        RegisterPushNotificationsRequest(deviceToken, pushServiceProvider as String)
      }
    } else {
      var constructorRef = constructorRef
      if (constructorRef == null) {
        constructorRef = RegisterPushNotificationsRequest::class.java
            .getDeclaredConstructor(String::class.java, String::class.java,
            Int::class.javaPrimitiveType, c_2.c)
        this.constructorRef = constructorRef
      }
      if (deviceToken == null) {
        throw c_2.o("deviceToken", "deviceToken", reader)
      } else {
        // Bit 1 is still set here, so the constructor ignores the null pushServiceProvider and
        // uses the class default.
        constructorRef.newInstance(deviceToken, pushServiceProvider, mask, null)
      }
    }
  }

  override fun toJson(writer: JsonWriter, value_: RegisterPushNotificationsRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    } else {
      writer.d()
      writer.q("deviceToken")
      stringAdapter.toJson(writer, value_.deviceToken)
      writer.q("pushServiceProvider")
      stringAdapter.toJson(writer, value_.pushServiceProvider)
      writer.k()
    }
  }
}
