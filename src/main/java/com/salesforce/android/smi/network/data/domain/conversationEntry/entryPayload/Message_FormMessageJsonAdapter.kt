/*
 * Converts a FormMessage to and from JSON using adapters obtained once, per instance, from the
 * supplied moshi object. fromJson reads up to six known keys into local variables and records in
 * mask0 which arguments that have defaults were present. It then builds the result either through
 * the primary constructor or through a cached reflective defaults constructor that takes that
 * mask. isNewMessagingSession is never a constructor argument and is assigned afterwards. toJson
 * writes the same six keys, putting the content property under the JSON name "form".
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.Message.FormMessage
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormFormat
import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2
import com.squareup.moshi.z_2

import ep.v0_2

import java.lang.reflect.Constructor

import pn.c_2

class Message_FormMessageJsonAdapter(moshi: v_2) : h_2<FormMessage>() {
    /**
     * Key names in the same order as branches 0 to 5 in fromJson; the content property is read and
     * written under the key "form".
     */
    private val options: m_2.a_2 = m_2.a_2.a("id", "inReplyToMessageId", "form",
        "channelAddressIdentifier", "routingAttributes", "isNewMessagingSession")

    private val stringAdapter: h_2<String> = moshi.f(String::class.java, v0_2.d(), "id")
    private val nullableStringAdapter: h_2<String?> = moshi.f(String::class.java, v0_2.d(),
      "inReplyToMessageId")
    private val formFormatAdapter: h_2<FormFormat> = moshi.f(FormFormat::class.java, v0_2.d(),
      "content")
    private val nullableMapOfStringAnyAdapter: h_2<Map<String, Any?>?> =
      moshi.f(z_2.j(Map::class.java, String::class.java, Any::class.java), v0_2.d(),
          "routingAttributes")
    private val nullableBooleanAdapter: h_2<Boolean?> = moshi.f(Boolean::class.javaObjectType, v0_2.d(),
      "isNewMessagingSession")


    @Volatile
    private var constructorRef: Constructor<FormMessage>? = null

    override fun fromJson(reader: m_2): FormMessage {
      var id: String? = null
      var inReplyToMessageId: String? = null
      var content: FormFormat? = null
      var channelAddressIdentifier: String? = null
      var routingAttributes: Map<String, Any?>? = null
      var isNewMessagingSession: Boolean? = null
      var isNewMessagingSessionSet = false
      // Starts with every bit set; reading a defaultable key clears its bit: 0x2 for
      // inReplyToMessageId, 0x10 for channelAddressIdentifier, 0x20 for routingAttributes.
      var mask0 = -1

      reader.b()
      while (reader.j()) {
        when (reader.H(options)) {
          -1 -> {
            reader.T()
            reader.Y()
          }

          // An explicit JSON null for id or content throws at once, while a key that never appears
          // is only caught after the loop, when the constructor arguments are built.
          0 -> id = stringAdapter.fromJson(reader)
              ?: throw c_2.x("id", "id", reader)

          1 -> {
            inReplyToMessageId = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x2.inv()
          }

          2 -> content = formFormatAdapter.fromJson(reader)
              ?: throw c_2.x("content", "form", reader)

          3 -> {
            channelAddressIdentifier = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x10.inv()
          }

          4 -> {
            routingAttributes = nullableMapOfStringAnyAdapter.fromJson(reader)
            mask0 = mask0 and 0x20.inv()
          }

          // The flag separates an explicit null from an absent key: after construction a present
          // key, even null, overwrites the property, while an absent key leaves its initial value.
          5 -> {
            isNewMessagingSession = nullableBooleanAdapter.fromJson(reader)
            isNewMessagingSessionSet = true
          }
        }
      }
      reader.e()
      // 0xffffffcd is ~0x32, the value left once all three defaultable bits are cleared. Example:
      // JSON without routingAttributes leaves mask0 at ~0x12 (0xffffffed), so the reflective
      // branch runs and that argument takes its default.
      return if (mask0 == 0xffffffcd.toInt()) {
        // All parameters with defaults are provided, invoke the primary constructor
        FormMessage(
          id = id ?: throw c_2.o("id", "id", reader),
          inReplyToMessageId = inReplyToMessageId,
          content = content ?: throw c_2.o("content", "form", reader),
          channelAddressIdentifier = channelAddressIdentifier,
          routingAttributes = routingAttributes
        ).apply {
          if (isNewMessagingSessionSet) {
            this.isNewMessagingSession = isNewMessagingSession
          }
        }
      } else {
        // Reflectively invoke the synthetic defaults constructor
        val localConstructor: Constructor<FormMessage> = this.constructorRef ?:
        FormMessage::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, FormFormat::class.java, Message::class.java, String::class.java,
            Map::class.java, Int::class.javaPrimitiveType, c_2.c
        ).also {
          this.constructorRef = it
        }

        // The fourth argument, typed Message, is passed null and its bit 0x8 is never cleared, so
        // it is left to its default; mask0 fills the int slot and the last argument is null.
        localConstructor.newInstance(
            id ?: throw c_2.o("id", "id", reader),
            inReplyToMessageId,
            content ?: throw c_2.o("content", "form", reader),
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

    override fun toJson(writer: s_2, value_: FormMessage?) {
      // A null value is rejected with NullPointerException instead of being written.
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }

      writer.d()
      writer.q("id")
      stringAdapter.toJson(writer, value_.id)
      writer.q("inReplyToMessageId")
      nullableStringAdapter.toJson(writer, value_.inReplyToMessageId)
      // Uses the same "form" key that fromJson reads content from, so output can be read back by
      // this adapter.
      writer.q("form")
      formFormatAdapter.toJson(writer, value_.content)
      writer.q("channelAddressIdentifier")
      nullableStringAdapter.toJson(writer, value_.channelAddressIdentifier)
      writer.q("routingAttributes")
      nullableMapOfStringAnyAdapter.toJson(writer, value_.routingAttributes)
      writer.q("isNewMessagingSession")
      nullableBooleanAdapter.toJson(writer, value_.isNewMessagingSession)
      writer.k()
    }

    /**
     * Capacity 41 matches the result's length: 21 characters for "GeneratedJsonAdapter(", 19 for
     * "Message.FormMessage" and 1 for ")".
     */
    override fun toString(): String = StringBuilder(41)
        .append("GeneratedJsonAdapter(").append("Message.FormMessage").append(')').toString()
  }
