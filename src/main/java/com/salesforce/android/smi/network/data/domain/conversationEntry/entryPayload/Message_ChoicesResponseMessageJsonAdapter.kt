/*
 * Converts Message.ChoicesResponseMessage to and from JSON in the same way as the choices adapter,
 * with content stored under the key choicesResponse and typed as ChoicesResponseFormat. Child
 * adapters come from the moshi instance passed to the constructor and handle every property in
 * both directions. fromJson keeps a bitmask of which optional constructor arguments were read,
 * picks a direct constructor call when all were read and a lazily cached reflective constructor
 * otherwise, then applies isNewMessagingSession only if its key was seen. toJson emits all six
 * keys in the order of options.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.ChoicesResponseFormat
import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2
import com.squareup.moshi.z_2

import ep.v0_2

import java.lang.reflect.Constructor

import pn.c_2

class Message_ChoicesResponseMessageJsonAdapter(
    moshi: v_2,
) : h_2<Message.ChoicesResponseMessage>() {
    /**
     * Index of each name here is the branch number fromJson handles it under, so this list and
     * those branches must change together.
     */
    private val options: m_2.a_2 = m_2.a_2.a("id", "inReplyToMessageId", "choicesResponse", "channelAddressIdentifier", "routingAttributes", "isNewMessagingSession")

    private val stringAdapter: h_2<String> = moshi.f(String::class.java, v0_2.d(), "id")

    /**
     * Shared by inReplyToMessageId and channelAddressIdentifier, both nullable strings.
     */
    private val nullableStringAdapter: h_2<String?> = moshi.f(String::class.java, v0_2.d(), "inReplyToMessageId")

    /**
     * Serves the content property, which appears in JSON as choicesResponse.
     */
    private val choicesResponseFormatAdapter: h_2<ChoicesResponseFormat> = moshi.f(ChoicesResponseFormat::class.java, v0_2.d(), "content")

    private val nullableMapOfStringAnyAdapter: h_2<Map<String, Any?>?> = moshi.f(z_2.j(Map::class.java, String::class.java, Any::class.java), v0_2.d(), "routingAttributes")

    /**
     * javaObjectType yields the boxed Boolean so that null stays representable.
     */
    private val nullableBooleanAdapter: h_2<Boolean?> = moshi.f(Boolean::class.javaObjectType, v0_2.d(), "isNewMessagingSession")

    /**
     * Cached after the first reflective build and shared by later calls; the volatile write makes
     * it visible across threads, and a concurrent first use only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Message.ChoicesResponseMessage>? = null

    /**
     * 52 equals 21 characters of GeneratedJsonAdapter( plus 30 of Message.ChoicesResponseMessage
     * plus one for the closing parenthesis.
     */
    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("Message.ChoicesResponseMessage").append(')')
    }

    override fun fromJson(reader: m_2): Message.ChoicesResponseMessage {
        var id: String? = null
        var inReplyToMessageId: String? = null
        var content: ChoicesResponseFormat? = null
        var channelAddressIdentifier: String? = null
        var routingAttributes: Map<String, Any?>? = null
        var isNewMessagingSessionSet: Boolean = false
        var isNewMessagingSession: Boolean? = null

        reader.b()
        // Cleared bits mark constructor parameters that were read and must not take their defaults
        var mask0 = -1
        while (reader.j()) {
            when (reader.H(options)) {
                -1 -> {
                    // -1 means the name is none of the six in options, so no local or mask bit
                    // changes.
                    reader.T()
                    reader.Y()
                }

                0 -> {
                    // A JSON null for id fails immediately with property and key id, while a
                    // missing id fails after the loop.
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw c_2.x("id", "id", reader)
                    }
                }

                1 -> {
                    inReplyToMessageId = nullableStringAdapter.fromJson(reader)
                    // Bit 0x02 is the second constructor parameter; clearing it means the read
                    // value, null included, must be used.
                    mask0 = mask0 and 0x00000002.inv()
                }

                2 -> {
                    // content cannot be null, so a null under choicesResponse is rejected here
                    // naming property content and key choicesResponse.
                    content = choicesResponseFormatAdapter.fromJson(reader)
                    if (content == null) {
                        throw c_2.x("content", "choicesResponse", reader)
                    }
                }

                3 -> {
                    channelAddressIdentifier = nullableStringAdapter.fromJson(reader)
                    // Bit 0x10 is the fifth constructor parameter; bit 3, the Message parameter,
                    // is never cleared.
                    mask0 = mask0 and 0x00000010.inv()
                }

                4 -> {
                    routingAttributes = nullableMapOfStringAnyAdapter.fromJson(reader)
                    // Bit 0x20 is the sixth parameter, routingAttributes.
                    mask0 = mask0 and 0x00000020.inv()
                }
                5 -> {
                    isNewMessagingSession = nullableBooleanAdapter.fromJson(reader)
                    // Needed because isNewMessagingSession is null both when the key is absent and
                    // when its value is null.
                    isNewMessagingSessionSet = true
                }
            }
        }
        reader.e()
        // Equality with 0xFFFFFFCD (-1 minus bits 0x02, 0x10, 0x20) means every optional argument
        // was read; with only routingAttributes present, mask0 is 0xFFFFFFDF and the reflective
        // branch is taken.
        val result = if (mask0 == 0xFFFFFFCD.toInt()) {
            @Suppress("UNCHECKED_CAST")
            Message.ChoicesResponseMessage(
                id = id ?: throw c_2.o("id", "id", reader),
                inReplyToMessageId = inReplyToMessageId,
                content = content ?: throw c_2.o("content", "choicesResponse", reader),
                channelAddressIdentifier = channelAddressIdentifier,
                routingAttributes = routingAttributes,
            )
        } else {
            // The parameter types must match a declared constructor exactly, with Integer.TYPE
            // receiving mask0, or getDeclaredConstructor throws NoSuchMethodException.
            val localConstructor: Constructor<Message.ChoicesResponseMessage> = constructorRef
                ?: Message.ChoicesResponseMessage::class.java.getDeclaredConstructor(String::class.java, String::class.java, ChoicesResponseFormat::class.java, Message::class.java, String::class.java, Map::class.java, Integer.TYPE, c_2.c)
                    .also { constructorRef = it }
            // Missing required values throw here as in the direct path; the Message argument is
            // null with its mask bit left set.
            localConstructor.newInstance(id ?: throw c_2.o("id", "id", reader), inReplyToMessageId, content ?: throw c_2.o("content", "choicesResponse", reader), null, channelAddressIdentifier, routingAttributes, mask0, null)
        }
        if (isNewMessagingSessionSet) {
            // Applied after construction and only when the key was seen, so an absent key keeps
            // the constructed value and an explicit null overwrites it.
            result.isNewMessagingSession = isNewMessagingSession
        }

        return result
    }

    override fun toJson(writer: s_2, value_: Message.ChoicesResponseMessage?) {
        // A bare null value is refused; nullable use needs a null-safe wrapper around this
        // adapter.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.d()
        // Names are written for all six properties in the order of options, content under
        // choicesResponse.
        writer.q("id")
        stringAdapter.toJson(writer, value_.id)
        writer.q("inReplyToMessageId")
        nullableStringAdapter.toJson(writer, value_.inReplyToMessageId)
        writer.q("choicesResponse")
        choicesResponseFormatAdapter.toJson(writer, value_.content)
        writer.q("channelAddressIdentifier")
        nullableStringAdapter.toJson(writer, value_.channelAddressIdentifier)
        writer.q("routingAttributes")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.routingAttributes)
        writer.q("isNewMessagingSession")
        nullableBooleanAdapter.toJson(writer, value_.isNewMessagingSession)
        writer.k()
    }
}
