/*
 * Reads and writes Message.ChoicesMessage as JSON through types from the Moshi package, under the
 * keys id, inReplyToMessageId, choices, channelAddressIdentifier, routingAttributes and
 * isNewMessagingSession. The constructor fetches one child adapter per value type from the given
 * moshi instance, and both directions hand each property to those. fromJson gathers values into
 * locals, records in a bitmask which optional constructor arguments appeared, then builds the
 * object by a direct constructor call or a cached reflective constructor, and sets
 * isNewMessagingSession afterwards. toJson writes the same keys in the same order.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.ChoicesFormat
import com.squareup.moshi.h_2
import com.squareup.moshi.m_2
import com.squareup.moshi.s_2
import com.squareup.moshi.v_2
import com.squareup.moshi.z_2

import ep.v0_2

import java.lang.reflect.Constructor

import pn.c_2

class Message_ChoicesMessageJsonAdapter(
    moshi: v_2,
) : h_2<Message.ChoicesMessage>() {
    /**
     * Positions in this list are the branch numbers in fromJson, for example 0 is id, 2 is choices
     * and 5 is isNewMessagingSession, so adding or reordering names means renumbering those
     * branches.
     */
    private val options: m_2.a_2 = m_2.a_2.a("id", "inReplyToMessageId", "choices", "channelAddressIdentifier", "routingAttributes", "isNewMessagingSession")

    private val stringAdapter: h_2<String> = moshi.f(String::class.java, v0_2.d(), "id")

    /**
     * Reused for both inReplyToMessageId and channelAddressIdentifier, since both are nullable
     * strings.
     */
    private val nullableStringAdapter: h_2<String?> = moshi.f(String::class.java, v0_2.d(), "inReplyToMessageId")

    /**
     * Property content is stored under the JSON key choices, as the options list and toJson show.
     */
    private val choicesFormatAdapter: h_2<ChoicesFormat> = moshi.f(ChoicesFormat::class.java, v0_2.d(), "content")

    private val nullableMapOfStringAnyAdapter: h_2<Map<String, Any?>?> = moshi.f(z_2.j(Map::class.java, String::class.java, Any::class.java), v0_2.d(), "routingAttributes")

    /**
     * Boolean::class.javaObjectType is the boxed java.lang.Boolean, which can hold null, unlike
     * primitive boolean.
     */
    private val nullableBooleanAdapter: h_2<Boolean?> = moshi.f(Boolean::class.javaObjectType, v0_2.d(), "isNewMessagingSession")

    @Volatile
    private var constructorRef: Constructor<Message.ChoicesMessage>? = null

    /**
     * Capacity 44 is exactly 21 characters of the prefix plus 22 of Message.ChoicesMessage plus
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("Message.ChoicesMessage").append(')')
    }

    override fun fromJson(reader: m_2): Message.ChoicesMessage {
        var id: String? = null
        var inReplyToMessageId: String? = null
        var content: ChoicesFormat? = null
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
                    // A -1 result matches none of the six names, so nothing is stored and mask0 is
                    // left alone.
                    reader.T()
                    reader.Y()
                }

                0 -> {
                    // id is non-nullable, so an explicit JSON null is rejected here with property
                    // and key both id; an absent id is caught only after the loop.
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw c_2.x("id", "id", reader)
                    }
                }

                1 -> {
                    inReplyToMessageId = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 0x02, the second constructor parameter, records that the key
                    // was present even when its value was null.
                    mask0 = mask0 and 0x00000002.inv()
                }

                2 -> {
                    content = choicesFormatAdapter.fromJson(reader)
                    if (content == null) {
                        throw c_2.x("content", "choices", reader)
                    }
                }

                3 -> {
                    channelAddressIdentifier = nullableStringAdapter.fromJson(reader)
                    // 0x10 is bit 4, the fifth constructor parameter; bit 3 belongs to the Message
                    // parameter, which is never read.
                    mask0 = mask0 and 0x00000010.inv()
                }

                4 -> {
                    routingAttributes = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                5 -> {
                    isNewMessagingSession = nullableBooleanAdapter.fromJson(reader)
                    isNewMessagingSessionSet = true
                }
            }
        }
        reader.e()
        // 0xFFFFFFCD is -1 with bits 0x02, 0x10 and 0x20 cleared (0xFF minus 0x32 gives 0xCD), so
        // it matches only when all three optional keys appeared and a plain call can supply every
        // argument; if only inReplyToMessageId appeared, mask0 is 0xFFFFFFFD and the reflective
        // branch runs.
        val result = if (mask0 == 0xFFFFFFCD.toInt()) {
            @Suppress("UNCHECKED_CAST")
            Message.ChoicesMessage(
                id = id ?: throw c_2.o("id", "id", reader),
                inReplyToMessageId = inReplyToMessageId,
                content = content ?: throw c_2.o("content", "choices", reader),
                channelAddressIdentifier = channelAddressIdentifier,
                routingAttributes = routingAttributes,
            )
        } else {
            // getDeclaredConstructor throws NoSuchMethodException unless a constructor has exactly
            // these parameter types, with the Int slot taking mask0.
            val localConstructor: Constructor<Message.ChoicesMessage> = constructorRef ?: Message.ChoicesMessage::class.java.getDeclaredConstructor(String::class.java, String::class.java, ChoicesFormat::class.java, Message::class.java, String::class.java, Map::class.java, Integer.TYPE, c_2.c).also { constructorRef = it }
            // A missing id or content still throws here; the Message argument is null and its bit
            // 3 stays set in mask0.
            localConstructor.newInstance(id ?: throw c_2.o("id", "id", reader), inReplyToMessageId, content ?: throw c_2.o("content", "choices", reader), null, channelAddressIdentifier, routingAttributes, mask0, null)
        }
        // isNewMessagingSession is not a constructor parameter; assigning it only when the key
        // appeared keeps the constructed value for an absent key while still honouring an explicit
        // null.
        if (isNewMessagingSessionSet) {
            result.isNewMessagingSession = isNewMessagingSession
        }

        return result
    }

    override fun toJson(writer: s_2, value_: Message.ChoicesMessage?) {
        // Nullable values need a null-safe wrapper around this adapter; a bare null is refused
        // here.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.d()
        // A name is written for each of the six properties, in the same order as options.
        writer.q("id")
        stringAdapter.toJson(writer, value_.id)
        writer.q("inReplyToMessageId")
        nullableStringAdapter.toJson(writer, value_.inReplyToMessageId)
        writer.q("choices")
        choicesFormatAdapter.toJson(writer, value_.content)
        writer.q("channelAddressIdentifier")
        nullableStringAdapter.toJson(writer, value_.channelAddressIdentifier)
        writer.q("routingAttributes")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.routingAttributes)
        writer.q("isNewMessagingSession")
        nullableBooleanAdapter.toJson(writer, value_.isNewMessagingSession)
        writer.k()
    }
}
