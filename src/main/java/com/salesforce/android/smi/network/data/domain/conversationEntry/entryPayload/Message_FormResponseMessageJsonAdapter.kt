/*
 * Converts a FormResponseMessage to and from JSON with adapters obtained once, per instance, from
 * the given moshi object. fromJson loops over the object's keys, stores each known value in a
 * local variable and clears a bit in mask0 for every defaultable argument it sees. A full mask
 * selects the primary constructor; otherwise a reflective constructor, cached in constructorRef,
 * receives the mask so missing arguments get their defaults. isNewMessagingSession is set only
 * after construction. toJson emits the same keys, with content named "formResponse".
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.Message.FormResponseMessage
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormResponseFormat
import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2
import com.squareup.moshi.z_2

import ep.v0_2

import java.lang.reflect.Constructor

import pn.c_2

class Message_FormResponseMessageJsonAdapter(moshi: v_2) :
  h_2<FormResponseMessage>() {
  /**
   * Branches 0 to 5 in fromJson follow this order; the key "formResponse" carries the content
   * property.
   */
  private val options: m_2.a_2 = m_2.a_2.a("id",
    "inReplyToMessageId", "formResponse", "channelAddressIdentifier",
      "routingAttributes", "isNewMessagingSession")

  private val stringAdapter: h_2<String> = moshi.f(String::class.java, v0_2.d(), "id")
  private val nullableStringAdapter: h_2<String?> = moshi.f(String::class.java, v0_2.d(),
    "inReplyToMessageId")
  private val formResponseFormatAdapter: h_2<FormResponseFormat> =
    moshi.f(FormResponseFormat::class.java, v0_2.d(), "content")
  private val nullableMapOfStringAnyAdapter: h_2<Map<String, Any?>?> =
    moshi.f(z_2.j(Map::class.java, String::class.java, Any::class.java), v0_2.d(),
      "routingAttributes")
  private val nullableBooleanAdapter: h_2<Boolean?> = moshi.f(Boolean::class.javaObjectType, v0_2.d(),
    "isNewMessagingSession")


  @Volatile
  private var constructorRef: Constructor<FormResponseMessage>? = null

  override fun fromJson(reader: m_2): FormResponseMessage {
    var id: String? = null
    var inReplyToMessageId: String? = null
    var content: FormResponseFormat? = null
    var channelAddressIdentifier: String? = null
    var routingAttributes: Map<String, Any?>? = null
    var isNewMessagingSession: Boolean? = null
    var isNewMessagingSessionSet = false
    // Bits 2, 16 and 32 are cleared when inReplyToMessageId, channelAddressIdentifier and
    // routingAttributes appear; every other bit stays set.
    var mask0 = -1

    reader.b()
    while (reader.j()) {
      when (reader.H(options)) {
        -1 -> {
          reader.T()
          reader.Y()
        }

        // A JSON null here throws immediately; a missing id or content key passes the loop and
        // throws later, when the constructor arguments are built.
        0 -> id = stringAdapter.fromJson(reader)
            ?: throw c_2.x("id", "id", reader)

        1 -> {
          inReplyToMessageId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2).inv()
        }

        2 -> content = formResponseFormatAdapter.fromJson(reader)
            ?: throw c_2.x("content", "formResponse", reader)

        3 -> {
          channelAddressIdentifier = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (16).inv()
        }

        4 -> {
          routingAttributes = nullableMapOfStringAnyAdapter.fromJson(reader)
          mask0 = mask0 and (32).inv()
        }

        // Because this property is set after construction, the flag lets an explicit null
        // overwrite it while a missing key keeps its initial value.
        5 -> {
          isNewMessagingSession = nullableBooleanAdapter.fromJson(reader)
          isNewMessagingSessionSet = true
        }
      }
    }
    reader.e()
    // (50).inv() equals 0xffffffcd, since 50 = 2 + 16 + 32. Example: if only inReplyToMessageId is
    // absent, mask0 is ~48, which does not match, so the defaults constructor runs.
    return if (mask0 == (50).inv()){
      // All parameters with defaults are provided, invoke the primary constructor
      FormResponseMessage(
          id = id ?: throw c_2.o("id", "id", reader),
          inReplyToMessageId = inReplyToMessageId,
          content = content ?: throw c_2.o("content", "formResponse", reader),
          channelAddressIdentifier = channelAddressIdentifier,
          routingAttributes = routingAttributes).apply {
        if (isNewMessagingSessionSet) {
          this.isNewMessagingSession = isNewMessagingSession
        }
      }
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<FormResponseMessage> = this.constructorRef ?:
        FormResponseMessage::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, FormResponseFormat::class.java, Message::class.java, String::class.java,
            Map::class.java,Int::class.javaPrimitiveType, c_2.c
        ).also {
          this.constructorRef = it
        }
      // The Message-typed fourth argument is always null with its bit never cleared, so it takes
      // its default; the trailing argument is null as well.
      localConstructor.newInstance(
          id ?: throw c_2.o("id", "id", reader),
          inReplyToMessageId,
          content ?: throw c_2.o("content", "formResponse", reader),
          null,
          channelAddressIdentifier,
          routingAttributes,
          mask0,
          null
      ).apply {
        if (isNewMessagingSessionSet) {
          this.isNewMessagingSession = isNewMessagingSession
        }
      }
    }
  }

  override fun toJson(writer: s_2, value_: FormResponseMessage?) {
    // Writing a null value throws NullPointerException.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.d()
    writer.q("id")
    stringAdapter.toJson(writer, value_.id)
    writer.q("inReplyToMessageId")
    nullableStringAdapter.toJson(writer, value_.inReplyToMessageId)
    // Same key that fromJson maps to content, so output read back through this adapter fills
    // content again.
    writer.q("formResponse")
    formResponseFormatAdapter.toJson(writer, value_.content)
    writer.q("channelAddressIdentifier")
    nullableStringAdapter.toJson(writer, value_.channelAddressIdentifier)
    writer.q("routingAttributes")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.routingAttributes)
    writer.q("isNewMessagingSession")
    nullableBooleanAdapter.toJson(writer, value_.isNewMessagingSession)
    writer.k()
  }

  /**
   * 49 is the exact length built: 21 characters of "GeneratedJsonAdapter(", 27 of
   * "Message.FormResponseMessage" and 1 for ")".
   */
  override fun toString(): String = StringBuilder(49)
      .append("GeneratedJsonAdapter(").append("Message.FormResponseMessage").append(')').toString()
}
